/*
 * Stand-in of NYBus (com.mindorks.nybus, not served by any registry), written from the app's calls:
 * the thread a subscriber method is called on.
 */
package com.mindorks.nybus.thread;

public enum NYThread {
    /** the thread that posts the event */
    POSTING,
    /** the Android main thread */
    MAIN
}
