/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud, vendor jar + native libraries, not served by any
 * registry), written from the app's calls. Speech recognition is a device/cloud service that is not rebuilt here:
 * the listener of a listening session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
