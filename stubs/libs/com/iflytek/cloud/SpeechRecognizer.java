/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud, vendor jar + native libraries, not served by any
 * registry), written from the app's calls. Speech recognition is a device/cloud service that is not rebuilt here:
 * the recognizer is created and starts listening, then every session ends in onError with a SpeechError
 * saying that recognition is not available here; no text is ever recognised.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    /** the code reported when no recognition service is reachable */
    public static final int ERROR_NOT_AVAILABLE = 20001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    /** the listener of the session started last; a result the service would give goes to it */
    RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** Accepts a session parameter (engine, language, timeouts, ...); there is no engine to pass it to. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listening) return;
                listening = false;
                listener.onError(new SpeechError(ERROR_NOT_AVAILABLE,
                        "speech recognition is not available here"));
            }
        });
        return 0;
    }

    public void stopListening() {
    }

    public void cancel() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
