/*
 * Keeps one application Context for the whole app, along with small helpers for the start drawer,
 * for turning a Boolean into a view visibility, and for finding fragment views lazily.
 * initAppContext or resolveAppContext can store the context ahead of time. Otherwise the first
 * read of context falls back to BaseApplication.instance and throws if that is null. None of these
 * methods replace appContext once it is set.
 */
package app.util

import android.content.Context
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.menu.BaseApplication
import app.menu.FragmentViewFinder

object AppUtils {
    @JvmField
    var appContext: Context? = null

    @JvmStatic
    fun getAppContext(): Context = context

    fun closeStartDrawer(drawer: DrawerLayout) {
        if (drawer.isStartDrawerOpen) {
            val gravity: Int = GravityCompat.START
            drawer.closeDrawer(gravity, true)
        }
    }

    val Boolean.visibility: Int
        get() = if (this) View.VISIBLE else View.GONE

    @Suppress("UNCHECKED_CAST")
    fun <T> fragmentLazy(fragment: Fragment, id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE,
        FragmentViewFinder(fragment, id) as () -> T
    )

    val context: Context
        get() {
            if (appContext == null) {
                val app = BaseApplication.instance ?: throw RuntimeException("getApplication() is null")
                appContext = app.applicationContext
            }
            return appContext!!
        }

    /**
     * Unlike initAppContext, this falls back to BaseApplication.instance when context is null, and
     * it always returns the stored context.
     */
    fun resolveAppContext(context: Context?): Context {
        if (appContext == null) {
            appContext = if (context != null) {
                context.applicationContext
            } else {
                val app = BaseApplication.instance ?: throw RuntimeException("getApplication() is null")
                app.applicationContext
            }
        }
        return appContext!!
    }

    val DrawerLayout.isStartDrawerOpen: Boolean
        get() {
            val gravity: Int = GravityCompat.START
            return isDrawerOpen(gravity)
        }

    @JvmStatic
    fun initAppContext(context: Context?) {
        if (appContext == null && context != null) {
            appContext = context.applicationContext
        }
    }

}
