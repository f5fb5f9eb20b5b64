/*
 * Keeps subscribers in a list guarded by the instance lock; post delivers at once when called on
 * the main thread and otherwise queues delivery there, and delivery finds handler methods by
 * reflection for each event.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import events.EventHandler;
import log.Logger;

/**
 * The app's event bus: objects register, and each posted event is handed, on the main thread, to
 * every registered {@link EventHandler} method whose parameter type accepts it.
 */
public final class Events {

    public static final Events bus = new Events();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(Object subscriber) {
        // Equal subscribers are kept once, so registering twice does not deliver twice.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            // Copied under the lock, so handlers may register or unregister during delivery
            // without changing the list being walked.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists only public methods, inherited ones included; a handler taking
            // Object receives every event.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (Exception e) {
                        // A failing handler is logged and the remaining handlers still run.
                        Logger.logException(e);
                    }
                }
            }
        }
    }
}
