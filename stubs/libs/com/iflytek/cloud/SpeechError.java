/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud, vendor jar + native libraries, not served by any
 * registry), written from the app's calls. Speech recognition is a device/cloud service that is not rebuilt here:
 * the error that a listening session reports.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
