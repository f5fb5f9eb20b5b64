/*
 * Holds stateless helpers for scanning strings, parsing clamped numbers, loading images with
 * Glide, creating a video file in the storage-access-framework save folder, copying and quietly
 * closing streams, and reading the MIUI version from a system property. Each function stands alone
 * and none shares state. findVideoDocumentFile reads the saved tree URI and folder name from
 * ScreenshotSettings.
 */
package app.capture2

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import androidx.documentfile.provider.DocumentFile
import app.screenshot.util.ScreenshotSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifOptions
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object CommonUtils {
    /**
     * Returns the index of the first character at or after start that appears in searches, or
     * candidateString.length if none does. For example, start 0, "a=b" and "=;" give 1.
     */
    fun indexOfAny(start: Int, candidateString: String, searches: String): Int {
        var i = start
        while (i < candidateString.length) {
            if (searches.indexOf(candidateString[i]) != -1) break
            i++
        }
        return i
    }

    /**
     * Returns the first index at or after start that is neither a space nor a tab, or the string
     * length if the rest is blank. Other whitespace, such as a newline, stops the scan.
     */
    fun skipSpaces(start: Int, candidateString: String): Int {
        var retVal = start
        while (retVal < candidateString.length) {
            val currentChar = candidateString[retVal]
            if (currentChar != ' ' && currentChar != '\t') {
                break
            }
            retVal++
        }

        return retVal
    }

    /**
     * Parses as a Long so that values beyond Int range can be clamped: "5000000000" gives
     * Int.MAX_VALUE and "-7" gives 0. Null, empty or non-numeric text returns defaultValue.
     */
    fun parseIntClamped(defaultValue: Int, numberString: String?): Int {
        try {
            val temp = java.lang.Long.parseLong(numberString)
            if (temp > Int.MAX_VALUE) return Int.MAX_VALUE
            return if (temp < 0) 0 else temp.toInt()
        } catch (e: NumberFormatException) {
        }
        return defaultValue
    }

    /**
     * Animation is turned off both as a transition and for GIF frames, so an animated image shows
     * as a still.
     */
    fun loadUriIntoView(imageView: ImageView, uri: Uri) {
        Glide.with(imageView.context)
            .load(uri)
            .dontAnimate()
            .set(GifOptions.DISABLE_ANIMATION, true)
            .into(imageView)
    }

    /**
     * Creates a new MP4 document named videoFileName inside the configured folder of the saved
     * tree, creating that folder when it is absent. It returns null when no tree is saved, when
     * the tree is not a directory, or when any step throws, including a null file name.
     */
    fun findVideoDocumentFile(context: Context, videoFileName: String?): DocumentFile? {
        val savePathStr = ScreenshotSettings.safSavePath.value
        if (TextUtils.isEmpty(savePathStr)) {
            return null
        }

        try {
            val savePathDoc = DocumentFile.fromTreeUri(context, Uri.parse(savePathStr))!!
            if (!savePathDoc.isDirectory) {
                return null
            }

            val parentDoc: DocumentFile?
            val directoryNameValue = ScreenshotSettings.directoryName.value
            val directoryDoc = savePathDoc.findFile(directoryNameValue)
            if (directoryDoc != null && directoryDoc.isDirectory) { // 없으면 만들고 있으면 파일 만들기
                parentDoc = directoryDoc
            } else {
                parentDoc = savePathDoc.createDirectory(directoryNameValue)
            }
            val videoDoc = parentDoc?.createFile("video/mp4", videoFileName!!)
            return videoDoc
        } catch (ignore: Exception) {
        }
        return null
    }

    /**
     * Copies in 4 KB chunks until read returns -1. Neither stream is flushed or closed here, so
     * the caller keeps that duty.
     */
    fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024 * 4)
        var read: Int
        while (-1 != (input.read(buffer).also { read = it })) {
            output.write(buffer, 0, read)
        }
    }


    /**
     * Only IOException is swallowed; any other exception thrown by close still propagates.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Runs getprop and reads the first output line, then drops its first character, so "V12"
     * becomes 12. It returns -1 when the command fails with IOException, prints nothing, or leaves
     * text that is not an integer. Other throwables are rethrown after the reader is closed.
     */
    fun readMiuiVersion(): Int {
        var process: Process?
        var result: String? = null
        var br: BufferedReader? = null
        try {
            process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
            br = BufferedReader(InputStreamReader(process.inputStream), 1024)
            val line = br.readLine()
            br.close()
            try {
                br.close()
            } catch (ignored: IOException) {
            }
            result = line
        } catch (exception: IOException) {
            try {
                br?.close()
            } catch (ignored: IOException) {
            }
        } catch (throwable: Throwable) {
            try {
                br?.close()
            } catch (ignored: IOException) {
            }
            throw throwable
        }

        return if (result != null) {
            try {
                result.substring(1).toInt()
            } catch (e: Exception) {
                -1
            }
        } else -1
    }
}
