// Stand-in of the SmartShow library (com.coder.zzq.smartshow), written from the app's calls.
package com.coder.zzq.smartshow.core;

import android.app.Application;

/** Gives SmartToast the application to show toasts from; the Application calls init(this) in onCreate. */
public final class SmartShow {
    private static Application sApplication;

    private SmartShow() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getContext() {
        return sApplication;
    }
}
