/*
 * Fragment counterpart of the menu activity. It inflates a fixed layout, binds annotated click
 * handlers, and dispatches options items to annotated methods collected by reflection on the first
 * selection. Changes in menu visibility are treated as page switches for a video fragment: when
 * shown, playback starts and the overlay buttons are restored; when hidden, the controller
 * switches to progress and the video pauses.
 */
package app.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.support.ViewHelper
import app.viewer.VideoFragment
import com.draroza.base.OnMenuClick
import com.draroza.screenshot.activity.PhotoViewerActivity
import java.lang.reflect.Method

abstract class MenuFragment : Fragment(), Controller {
    val layoutResId = 2131493095
    /**
     * With menuResId fixed at 0, setHasOptionsMenu receives false and onCreateOptionsMenu never
     * inflates or stores a menu.
     */
    val menuResId = 0
    /**
     * Starts true, matching a fragment's default menu visibility, so only real changes reach the
     * video logic in setMenuVisibility.
     */
    var menuVisible = true

    var menu: Menu? = null
    private val menuMap by lazy {
        HashMap<Int, Method>().apply {
            for (method in this@MenuFragment.javaClass.declaredMethods) {
                method.getAnnotation(OnMenuClick::class.java)?.let { put(it.menuId, method) }
            }
        }
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (menuResId != 0) {
            menu.clear()
            inflater.inflate(menuResId, menu)
            this.menu = menu
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(menuResId != 0)
        // The view is inflated without a parent, so the root view's layout params are not taken
        // from the container.
        return LayoutInflater.from(context).inflate(layoutResId, null).also {
            ViewBinder.bindClickHandlers(this, it)
        }
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val method = (menuMap as HashMap<*, *>)[item.itemId] as Method?
        return if (method != null) {
            method.invoke(this, item)
            true
        } else if (item.itemId == android.R.id.home) {
            // If this Fragment can't handle, just ignore this event
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    final override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (menuVisible != visible) {
            menuVisible = visible
            // Subclasses that reach this path must be VideoFragment, or the cast fails on their
            // first visibility change.
            with(this as VideoFragment) {
                // Visibility can change before the view exists, so the player and buttons are
                // touched only after the view is created.
                if (view != null) {
                    if (visible) {
                        videoView.start()
                        ((context as? PhotoViewerActivity)?.overlayHidden != true).let {
                            ViewHelper.setVisible(deleteButton, it)
                            ViewHelper.setVisible(controlsButton, it)
                            ViewHelper.setVisible(hashtagViewHolder.primary, it)
                            ViewHelper.setVisible(hashtagViewHolder.secondary, it)
                        }
                    } else {
                        videoController.switchToProgress()
                        videoView.pause()
                    }
                }
            }
        }
    }
}
