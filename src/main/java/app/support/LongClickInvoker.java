package app.support;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class LongClickInvoker implements View.OnLongClickListener
{
    public final boolean acceptsView;
    public final Method method;
    public final Object target;

    public LongClickInvoker(boolean acceptsView, Method annotatedMethod, Object target)
    {
        this.acceptsView = acceptsView;
        this.method = annotatedMethod;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        try {
            if (acceptsView) {
                method.invoke(target, view);
            }
            else {
                method.invoke(target);
            }
            // Returning true consumes the long click, so no regular click follows it.
            return true;
        }
        catch (IllegalAccessException e) {
            // Reflection errors are wrapped unchecked, since onLongClick declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
