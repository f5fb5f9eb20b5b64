/*
 * Locks the drawer open while the list is dragged, and unlocks it in every other scroll state,
 * idle or settling. The lock mode is rewritten on each state change.
 */
package app.picker

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import gun0912.tedimagepicker.TedImagePickerActivity

class DrawerScrollListener(val activity: TedImagePickerActivity) :
        RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val drawerLayout = activity.binding.drawerLayout
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }
}
