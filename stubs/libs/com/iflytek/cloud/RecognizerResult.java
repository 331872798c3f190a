/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud, vendor jar + native libraries, not served by any
 * registry), written from the app's calls. Speech recognition is a device/cloud service that is not rebuilt here:
 * a recognition result (its JSON text); never produced by this stand-in.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
