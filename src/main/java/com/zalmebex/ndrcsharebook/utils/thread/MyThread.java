/*
 * Thread factory that wraps each runnable in a new, unstarted thread, giving every thread the same
 * fixed name.
 */
package com.zalmebex.ndrcsharebook.utils.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class MyThread implements ThreadFactory {

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread t = new Thread(r);
        t.setName("testThread");
        return t;
    }

}
