/*
 * Forwards a selected Uri to the activity's B method as a Kotlin function object.
 */
package app.picker

import android.net.Uri
import gun0912.tedimagepicker.TedImagePickerActivity

class UriSelectionHandler(val activity: TedImagePickerActivity) : Function1<Uri, Unit> {
    override fun invoke(uri: Uri) {
        activity.B(uri)
    }
}
