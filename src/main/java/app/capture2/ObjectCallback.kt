/*
 * Routes three callback interfaces to a single target, whose required type depends on the callback
 * invoked. The Rx accept treats it as a function, the palette result as a CropImageView, and a
 * choice selection as a RecordingSettingsActivity. Calling a callback whose type does not match
 * the target throws ClassCastException.
 */
package app.capture2

import android.Manifest
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import app.dialog2.ChoiceList
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.draroza.screenshot.activity.RecordingSettingsActivity
import io.reactivex.functions.Consumer
import permissions.PermissionUtils

class ObjectCallback(val target: Any, val kind: Int) : Palette.PaletteAsyncListener,
    ChoiceList.ChoiceCallback,
    Consumer<Any?> {

    override fun accept(p0: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as (Any?) -> Any?).invoke(p0)
    }

    override fun onGenerated(p0: Palette?) {
        // A null palette is ignored; border colors take the vibrant and muted swatches, falling
        // back to the defaults of a fresh options object.
        p0?.let {
            val options = CropImageOptions()
            options.borderLineColor = p0.getColorForTarget(Target.VIBRANT, options.borderLineColor)
            options.borderCornerColor = p0.getColorForTarget(Target.MUTED, options.borderCornerColor)
            (target as CropImageView).apply {
                // The fresh options replace the view's own, so the current aspect ratio and fix
                // flag are copied in first to keep them.
                val aspectRatio = aspectRatio
                options.aspectRatioX = aspectRatio.first
                options.aspectRatioY = aspectRatio.second
                options.fixAspectRatio = isFixAspectRatio
                setImageCropOptions(options)
                guidelines = CropImageView.Guidelines.OFF
            }
        }
    }

    override fun onChoiceSelected(which: Int, tag: Int, value: String?) {
        (target as RecordingSettingsActivity).apply {
            // A positive tag is stored, then applied only if RECORD_AUDIO is already granted, and
            // requested with code 100 otherwise; a tag of zero or less is applied directly with no
            // permission check.
            if (tag > 0) {
                audioSourceIndex.set(tag)
                val hasAudioPermission = PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)
                if (!hasAudioPermission) {
                    PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
                }
                if (hasAudioPermission) applyAudioSource(tag)
            } else {
                applyAudioSource(tag)
            }
        }
    }
}
