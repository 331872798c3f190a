/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud, vendor jar + native libraries, not served by any
 * registry), written from the app's calls. Speech recognition is a device/cloud service that is not rebuilt here:
 * the listener told when a recognizer is ready (code 0 = ready).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
