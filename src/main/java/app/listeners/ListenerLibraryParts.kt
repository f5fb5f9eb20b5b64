package app.listeners

import androidx.core.os.bundleOf
import app.mediapicker.MediaPickerFragment
import gun0912.tedimagepicker.TedImagePickerActivity

// Library branches (TedImagePicker's internal activity and media picker sheet) moved out of
// MultiActionClickListener (kinds 5 and other) and MainMenuClickListener (other kinds): no app
// code creates those listeners of these kinds.
internal fun multiActionClickListenerLibraryKinds(target: Any, kind: Int) {
    when (kind) {
        // kind5: TedImagePickerActivity
        5 -> {
            target as TedImagePickerActivity
            val mediaType = target.builder.mediaType
            val fragment = MediaPickerFragment()
            // Passing the media type through arguments lets it survive fragment recreation.
            fragment.arguments = bundleOf("ARGUMENT_MEDIA_TYPE" to mediaType)
            fragment.show(target.supportFragmentManager, MediaPickerFragment.TAG)
        }
        // other kinds: MediaPickerFragment
        else -> {
            target as MediaPickerFragment
            target.dismiss()
        }
    }
}

internal fun mainMenuClickListenerLibraryKinds(target: Any) {
    // Any kind outside 0 to 4 lands here and assumes a MediaPickerFragment.
    target as MediaPickerFragment
    target.reloadMedia()
}
