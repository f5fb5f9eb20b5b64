package app.capture2

import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
import gun0912.tedimagepicker.TedImagePickerActivity

// Library branches of ViewClickListener (Material date picker, TedImagePicker internals), moved
// out of it: no app code creates a ViewClickListener of these kinds.
internal fun viewClickListenerLibraryKinds(target: Any, type: Int, v: View) {
    when (type) {
        1 -> (target as MaterialDatePicker<*>).onPositiveButtonClick(v)
        else -> {
            val tedActivity = target as TedImagePickerActivity
            tedActivity.C()
        }
    }
}
