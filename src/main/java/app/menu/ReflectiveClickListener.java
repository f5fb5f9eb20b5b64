/*
 * A click listener that calls a stored method on a Controller by reflection, passing the clicked
 * view as the single argument.
 */
package app.menu;

import android.view.View;

import java.lang.reflect.Method;

public final class ReflectiveClickListener implements View.OnClickListener {

    public final Method method;

    public final Controller target;

    public ReflectiveClickListener(Method method, Controller target) {
        this.method = method;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        try {
            // Every failure, including an InvocationTargetException that wraps the method's own
            // exception, is rethrown unchanged through sneakyThrow, so checked exceptions can
            // leave onClick.
            method.invoke(target, view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
