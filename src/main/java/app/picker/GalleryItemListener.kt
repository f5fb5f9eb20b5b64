/*
 * Handles album list taps: a tap passes its position to TedImagePickerActivity.z, then closes the
 * start drawer and clears the drawer-opened flag in binding. A header click is ignored.
 */
package app.picker

import adapter.MediaAdapter
import album.model.Album
import app.util.AppUtils
import gun0912.tedimagepicker.TedImagePickerActivity

class GalleryItemListener(val activity: TedImagePickerActivity) :
        MediaAdapter.MediaSelectListener<Album> {

    override fun onHeaderClick() {
        // do nothing
    }

    override fun onItemClick(position: Int, data: Album) {
        TedImagePickerActivity.z(activity, position)
        AppUtils.closeStartDrawer(activity.binding.drawerLayout)
        activity.binding.setDrawerOpened(false)
    }
}
