/*
 * Adapts a reflected method into a click listener: ViewBinder creates one per bound view, and each
 * click calls the method on the target, passing the view only when acceptsView is set.
 */
package app.support;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ClickInvoker implements View.OnClickListener
{
    public final boolean acceptsView;
    public final Method method;
    public final Object target;

    public ClickInvoker(boolean acceptsView, Method annotatedMethod, Object target)
    {
        this.acceptsView = acceptsView;
        this.method = annotatedMethod;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        // Reflection failures, and exceptions thrown inside the handler itself (wrapped as
        // InvocationTargetException), surface as unchecked RuntimeExceptions from the click.
        try {
            if (acceptsView) {
                method.invoke(target, view);
            }
            else {
                method.invoke(target);
            }
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
