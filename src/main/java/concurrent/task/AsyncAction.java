/*
 * Bundles an asynchronous action with success, completion and error callbacks. It also keeps a
 * weak reference to the starting Activity and an exception that captures the caller's stack.
 * launch starts an AsyncActionBlock coroutine for it in GlobalScope on the main dispatcher; that
 * block decides how the action and the callbacks run.
 */
package concurrent.task;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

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
    public final Function0<T> action;
    public Function1<? super T, Unit> onSuccess;
    public Function1<? super T, Unit> onComplete;
    public Function1<? super Throwable, Unit> onError;
    /**
     * Exception of action
     */
    public Throwable throwable;

    public AsyncAction(Function0<? extends T> action) {
        this.action = (Function0<T>) action;
        // Created but not thrown, so its stack trace records where this action was constructed.
        callerStack = new RuntimeException("<<<< This is caller stacktrace >>>>");
    }

    public static <T> void launch(AsyncAction<T> asyncAction) {
        // GlobalScope ties the coroutine to no lifecycle, so it keeps running after the Activity
        // goes away.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new AsyncActionBlock((AsyncAction<Object>) asyncAction, null));
    }

}
