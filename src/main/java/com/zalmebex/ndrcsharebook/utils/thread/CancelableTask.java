/*
 * Contract for a task that can be cancelled, enrolled in a collection and removed.
 */
package com.zalmebex.ndrcsharebook.utils.thread;

import java.util.Collection;

public interface CancelableTask {
    boolean cancel(boolean mayInterruptIfRunning);

    void addListener(Collection<CancelableTask> queue);

    void remove();
}
