/*
 * Wires views and click handlers onto an object by reading annotations through reflection.
 * bindAnnotations uses the activity's decor view as the lookup root and runs field injection
 * before method binding. bindViewFields assigns @ViewById fields and can register the object
 * itself as listener, while bindClickListeners wraps @Click and @LongClick methods in ClickInvoker
 * and LongClickInvoker instances. Views not found under the root are skipped silently.
 */
package app.support;

import android.app.Activity;
import android.view.View;

import com.draroza.base.annotation.Click;
import com.draroza.base.annotation.LongClick;
import com.draroza.base.annotation.ViewById;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public final class ViewBinder
{
    static {
        new HashMap<>();
    }

    /**
     * Must run after the activity's content view is set, otherwise findViewById finds nothing and
     * no binding happens.
     */
    public static void bindAnnotations(Activity target)
    {
        bindViewFields(target.getWindow().getDecorView(), target);
        bindClickListeners(target.getWindow().getDecorView(), target);
    }

    public static void bindViewFields(View root, Object base)
    {
        // getDeclaredFields covers only fields declared in the object's own class, so annotated
        // fields in superclasses are not injected.
        Field[] fieldList = base.getClass().getDeclaredFields();
        for (Field field : fieldList) {
            ViewById vi = field.getAnnotation(ViewById.class);
            if (vi != null) {
                View view = root.findViewById(vi.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(base, view);
                    }
                    catch (Exception e) {
                        // Assignment fails when the field type does not match the found view; the
                        // message names both types.
                        throw new RuntimeException("@ViewById error.. member=" + field.getType().getSimpleName() + " " + field.getName() + " but actually=" + view.getClass().getSimpleName(), e);
                    }

                    if (vi.click()) {
                        // The object itself must implement the listener interface when click or
                        // longClick is set, or the cast throws ClassCastException.
                        view.setOnClickListener((View.OnClickListener)base);
                    }
                    if (vi.longClick()) {
                        view.setOnLongClickListener((View.OnLongClickListener)base);
                    }
                }
            }
        }
    }

    public static void bindClickListeners(View root, Object base)
    {
        Class<?> type = base.getClass();
        // Only methods declared on the object's own class are scanned; one method may carry both
        // annotations and is bound for each.
        Method[] methodList = type.getDeclaredMethods();
        for (Method method : methodList) {
            Click clickAnnotation = method.getAnnotation(Click.class);
            if (clickAnnotation != null) {
                // Handlers must be public and take either no parameter or exactly one View;
                // violations throw AssertionError at bind time.
                if (!Modifier.isPublic(method.getModifiers())) {
                    throw new AssertionError("@Click Method modifier not public.. method=" + method.getName());
                }

                Class<?>[] parameterTypes = method.getParameterTypes();
                final boolean acceptsView = (parameterTypes.length == 1);
                if (parameterTypes.length > 1) {
                    throw new AssertionError("@Click Too many method parameters error.. method=" + method.getName());
                }
                if (parameterTypes.length == 1 && parameterTypes[0] != View.class) {
                    throw new AssertionError("@Click Method parameter type is not View type.. method=" + method.getName());
                }
                // Each listed id gets its own invoker; setting a listener replaces any earlier one
                // on that view, including one set by bindViewFields.
                for (int id : clickAnnotation.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new ClickInvoker(acceptsView, method, base));
                    }
                }
            }

            LongClick lc = method.getAnnotation(LongClick.class);
            if (lc != null) {
                if (!Modifier.isPublic(method.getModifiers())) {
                    throw new AssertionError("@LongClick Method modifier not public.. method=" + method.getName());
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                final boolean acceptsView = (parameterTypes.length == 1);
                if (parameterTypes.length > 1) {
                    throw new AssertionError("@LongClick Too many method parameters error.. method=" + method.getName());
                }
                if (parameterTypes.length == 1 && parameterTypes[0] != View.class) {
                    throw new AssertionError("@LongClick Method parameter type is not View type.. method=" + method.getName());
                }
                for (int id : lc.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnLongClickListener(new LongClickInvoker(acceptsView, method, base));
                    }
                }
            }
        }
    }


}
