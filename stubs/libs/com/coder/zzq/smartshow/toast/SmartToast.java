// Stand-in of the SmartShow library (com.coder.zzq.smartshow), written from the app's calls.
package com.coder.zzq.smartshow.toast;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.coder.zzq.smartshow.core.SmartShow;

/** Toasts from anywhere (shown on the main thread); a new toast replaces the one still showing. */
public final class SmartToast {
    private static Toast sToast;

    private SmartToast() {
    }

    public static void show(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    public static void showLongInCenter(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG, true);
    }

    private static void show(final CharSequence msg, final int duration, final boolean center) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (SmartShow.getContext() == null) {
                    throw new IllegalStateException("SmartShow.init(application) was not called");
                }
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(SmartShow.getContext(), msg, duration);
                if (center) {
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                }
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
