/*
 * Starts the camera from the picker's header and opens the preview for a tapped media item. A
 * header click picks image or video from builder.d, then makes an output location for the capture
 * intent. From API 29 that location is a MediaStore entry, and below 29 it is a temp file shared
 * through FileProvider. It then launches the intent and sends the result, with that location's
 * uri, to ActivityResultHandler. An item click closes the drawer and passes the item's uri to
 * TedImagePickerActivity.y.
 */
package app.picker

import adapter.MediaAdapter
import album.model.Media
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import app.capture2.PickerSuccessListener
import camera.CameraMedia
import files.FileNameUtils
import functions.Functions
import gun0912.tedimagepicker.TedImagePickerActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import launcher.PermissionRequestBuilder
import observers.ResultHandler

class CameraLauncher(val activity: TedImagePickerActivity) :
        MediaAdapter.MediaSelectListener<Media> {

    override fun onHeaderClick() {
        // Ordinals 0 and 2 both give IMAGE and 1 gives VIDEO; any other ordinal throws.
        val cameraMedia: CameraMedia = when (activity.builder.d.ordinal) {
            0 -> CameraMedia.IMAGE
            1 -> CameraMedia.VIDEO
            2 -> CameraMedia.IMAGE
            else -> throw NoWhenBranchMatchedException()
        }
        val builder = activity.builder
        val cameraIntent = Intent(cameraMedia.action)
        // Throws before any file or MediaStore row is made when no activity can handle the action.
        if (cameraIntent.resolveActivity(activity.packageManager) == null) {
            throw PackageManager.NameNotFoundException("Can not start Camera")
        }
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        // The file name is cameraMedia's string form, an underscore and a 14-digit timestamp
        // running from year to second.
        val fileName = "${cameraMedia}_$timeStamp"
        val folder = builder.t
        val extension = cameraMedia.extension
        val directory = cameraMedia.directory
        val intentAndUri: Pair<Intent, Uri> = if (Build.VERSION.SDK_INT >= 29) {
            // With a folder set, the relative path becomes directory + "/" + folder; otherwise it
            // is just directory.
            val relativePath = if (folder != null) FileNameUtils.concat(directory, "/", folder) else directory
            val values = ContentValues()
            values.put("_display_name", fileName + extension)
            values.put("mime_type", cameraMedia.mimeType)
            values.put("relative_path", relativePath)
            // insert can return null, and !! then throws a NullPointerException.
            val uri = activity.contentResolver.insert(cameraMedia.contentUri, values)!!
            // "output" is the MediaStore output extra, so the camera writes straight into the new
            // entry.
            cameraIntent.putExtra("output", uri)
            Pair(cameraIntent, uri)
        } else {
            val storageDirectory = Environment.getExternalStoragePublicDirectory(folder ?: directory)
            if (!storageDirectory.exists()) {
                // mkdir makes only the last level, and its result is not checked.
                storageDirectory.mkdir()
            }
            // createTempFile adds generated characters between the name and the extension, so
            // repeated captures in the same second do not collide.
            val file = File.createTempFile(fileName, extension, storageDirectory)
            val uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", file)
            val resolveInfos = activity.packageManager.queryIntentActivities(cameraIntent, 65536)
            for (info in resolveInfos) {
                // Every package that can handle the intent is granted access, so the camera can
                // write to the FileProvider uri.
                activity.grantUriPermission(info.activityInfo.packageName, uri, 3)
            }
            cameraIntent.putExtra("output", uri)
            Pair(cameraIntent, Uri.fromFile(file))
        }
        val intent = intentAndUri.first
        val uri = intentAndUri.second
        // A success goes through PickerSuccessListener to ActivityResultHandler with the chosen
        // uri, and errors go to the default error handler.
        PermissionRequestBuilder(activity)
            .launch(intent)
            .subscribeWith(ResultHandler(PickerSuccessListener(ActivityResultHandler(activity, uri)), Functions.DEFAULT_ERROR_HANDLER))
    }

    override fun onItemClick(position: Int, data: Media) {
        // The drawer flag is cleared before the preview call for the tapped uri.
        activity.binding.setDrawerOpened(false)
        TedImagePickerActivity.y(activity, data.uri)
    }
}
