/*
 * Stand-in of NYBus (com.mindorks.nybus, not served by any registry), written from the app's calls:
 * an event bus by channel. register(target, channels...) (no channel = "default") subscribes the target's
 * @Subscribe methods of those channels; post(event[, channel]) calls each registered method of that channel
 * whose parameter type accepts the event, on the thread that its annotation names (MAIN: always later,
 * through the main thread's handler, also when posted from the main thread).
 */
package com.mindorks.nybus;

import android.os.Handler;
import android.os.Looper;

import com.mindorks.nybus.annotation.Subscribe;
import com.mindorks.nybus.thread.NYThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NYBus {
    private static final String DEFAULT_CHANNEL = "default";
    private static final NYBus INSTANCE = new NYBus();

    /** target -> the channels it is registered on */
    private final Map<Object, Set<String>> targets = new IdentityHashMap<>();
    private Handler mainHandler;

    public static NYBus get() {
        return INSTANCE;
    }

    private static List<String> channels(String[] channelIds) {
        return channelIds == null || channelIds.length == 0
                ? Arrays.asList(DEFAULT_CHANNEL) : Arrays.asList(channelIds);
    }

    public synchronized void register(Object target, String... channelIds) {
        Set<String> set = targets.get(target);
        if (set == null) {
            set = new LinkedHashSet<>();
            targets.put(target, set);
        }
        set.addAll(channels(channelIds));
    }

    public synchronized void unregister(Object target, String... channelIds) {
        Set<String> set = targets.get(target);
        if (set == null) return;
        set.removeAll(channels(channelIds));
        if (set.isEmpty()) targets.remove(target);
    }

    public void post(Object event) {
        post(event, DEFAULT_CHANNEL);
    }

    public void post(final Object event, String channelId) {
        if (event == null) return;
        List<Object[]> calls = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, Set<String>> e : targets.entrySet()) {
                if (!e.getValue().contains(channelId)) continue;
                for (Method m : e.getKey().getClass().getMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s != null && Arrays.asList(s.channelId()).contains(channelId) && m.getParameterTypes().length == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        calls.add(new Object[]{e.getKey(), m, s.threadType()});
                    }
                }
            }
        }
        for (Object[] c : calls) {
            final Object target = c[0];
            final Method method = (Method) c[1];
            if (c[2] == NYThread.MAIN) {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(target, method, event);
                    }
                });
            } else {
                invoke(target, method, event);
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
