/*
 * Helpers for wiring views by reflection. They provide lazy view lookups without synchronization,
 * and they bind a handler's methods annotated with click or long-click view ids to listeners on
 * the matching views under a root view.
 */
package app.menu

import android.app.Activity
import android.view.View
import app.support.LongClickInvoker
import com.draroza.base.OnClick
import com.draroza.base.OnLongClick

object ViewBinder {
    fun lazyView(viewId: Int, view: View): Lazy<View> = lazy(LazyThreadSafetyMode.NONE, ViewFinder(viewId, view))

    fun <ViewType : View> Activity.findLazyView(viewId: Int): Lazy<ViewType> =
        lazy(LazyThreadSafetyMode.NONE) {
            findViewById(
                viewId
            )
        }

    fun bindClickHandlers(
        handler: Controller,
        view: View
    ) {
        val clazz = handler::class.java
        // Only methods declared on the handler's runtime class are scanned. Ids not found under
        // the view are skipped, and a method with both annotations gets both listeners.
        for (method in clazz.declaredMethods) {
            method.getAnnotation(
                OnLongClick::class.java
            )?.let {
                // The first argument records whether the method takes exactly one parameter.
                view.findViewById<View>(it.viewId)?.setOnLongClickListener(LongClickInvoker(method.parameterTypes.size == 1, method, handler))
            }
            method.getAnnotation(
                OnClick::class.java
            )?.let {
                view.findViewById<View>(it.viewId)?.setOnClickListener(
                    ReflectiveClickListener(
                        method,
                        handler
                    )
                )
            }
        }
    }
}
