package concurrent.task;

import android.app.Activity;

import functions.Action;
import functions.Function1;

import core.Unit;

import java.lang.ref.WeakReference;

import coroutines.Builders;
import coroutines.GlobalScope;

import internal.MainDispatcherLoader;

/**
 * Holds an action with success, error and completion callbacks. The activity is referenced weakly
 * so a pending action does not keep it alive.
 */
public final class AsyncAction<T> {
    /**
     * For retrieve caller information
     */
    public final RuntimeException callerStack;
    /**
     * The calling activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * The asynchronous imp of action.
     */
    public final Action<T> action;
    public Function1<? super T, Unit> onSuccess;
    public Function1<? super T, Unit> onComplete;
    public Function1<? super Throwable, Unit> onError;
    /**
     * Exception of action
     */
    public Throwable throwable;

    public AsyncAction(Action<? extends T> action) {
        this.action = (Action<T>) action;
        // Created at construction so a later failure can be reported together with the caller's
        // stack.
        callerStack = new RuntimeException("<<<< This is caller stacktrace >>>>");
    }

    public static <T> void launch(AsyncAction<T> asyncAction) {
        // Launched on GlobalScope with the main dispatcher, so its lifetime is not tied to any
        // activity.
        Builders.launch(GlobalScope.INSTANCE, MainDispatcherLoader.dispatcher, new AsyncActionBlock(asyncAction, null), 2);
    }

}
