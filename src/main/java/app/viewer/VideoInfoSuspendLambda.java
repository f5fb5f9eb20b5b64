/*
 * Coroutine body for VideoInfoDialog that opens the dialog's file with MediaMetadataRetriever and
 * returns a multi-line summary: date, size, resolution, duration, bit rate, audio flag, MIME type
 * and parent directory. create makes a fresh instance bound to the same dialog with a new
 * completion. invoke builds one and runs its body at once with Unit. The retriever is released on
 * every path, and reading errors become a fixed message rather than an exception.
 */
package app.viewer;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import app.screenshot.util.TimeFormatter;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import log.Logger;

/**
 * Coroutine body that reads the video's metadata and formats it as text.
 */
@DebugMetadata(c = "com.draroza.screenshot.activity.viewer.VideoInfoDialog$getVideoInfo$2", f = "VideoInfoDialog.kt", l = {}, m = "invokeSuspend")
public final class VideoInfoSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VideoInfoDialog videoInfoDialog;

    public VideoInfoSuspendLambda(VideoInfoDialog videoInfoDialog, Continuation completion) {
        super(2, completion);
        this.videoInfoDialog = videoInfoDialog;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // Each start gets its own instance holding the same dialog reference.
        return (Continuation<Unit>) (Continuation) new VideoInfoSuspendLambda(this.videoInfoDialog, completion);
    }

    public final Object invoke(Object p1, Object p2) {
        // p1 is only cast to CoroutineScope; the body never uses the scope.
        return ((VideoInfoSuspendLambda) (Object) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        try {
            String format;
            VideoInfoDialog componentB = this.videoInfoDialog;
            CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // If the coroutine was resumed with a failure, it is thrown here before any file
            // access.
            ResultKt.throwOnFailure(obj);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                try {
                    File file = componentB.file;
                    File currentFile = componentB.file;
                    metaRetriever.setDataSource(file.getAbsolutePath());
                    // The date uses the default DateFormat instance, and width and height are
                    // appended as returned, so a missing key prints "null".
                    StringBuilder sbAppend = new StringBuilder().append("Date: ").append(DateFormat.getInstance().format(new Date(currentFile.lastModified()))).append("\n\n").append("File size: ").append(TimeFormatter.formatFileSize(currentFile.length())).append("\n\n").append("Resolution: ").append(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).append("x").append(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).append("\n").append("Duration: ");
                    String durationText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration is parsed as an int, for example "65000" goes to
                    // formatDuration(65000); a missing key prints "unknown", and a non-numeric
                    // value throws NumberFormatException, which the catch below handles.
                    StringBuilder sbAppend2 = sbAppend.append(durationText != null ? TimeFormatter.formatDuration(Integer.parseInt(durationText)) : "unknown").append("\n");
                    String bitRateText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    // Bit rate is parsed as a long; a missing key prints "unknown".
                    StringBuilder sbAppend3 = sbAppend2.append("Bit rate: ").append(bitRateText != null ? TimeFormatter.formatBitRate(Long.parseLong(bitRateText)) : "unknown").append("\n");
                    String hasAudio = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    // The audio flag is printed as the raw metadata string, and a missing value
                    // prints "no".
                    StringBuilder sbAppend4 = sbAppend3.append("Has audio: ").append(hasAudio != null ? hasAudio : "no").append("\n\n");
                    String mimeType = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    format = sbAppend4.append("Type: ").append(mimeType).append("\n\n").append("Directory: ").append(currentFile.getParent()).toString();
                } catch (Exception e) {
                    // Any exception while reading, including a failing setDataSource, is logged,
                    // and the whole summary is replaced by a fixed message.
                    Logger.e(e);
                    format = "MediaMetadataRetriever error ";
                }
                return format;
            } finally {
                // Runs whichever string was chosen, so the retriever is released after both
                // success and failure.
                metaRetriever.release();
            }
        } catch (Throwable th) {
            // Throwables from outside the inner catch, such as from throwOnFailure or release,
            // leave unchanged through the generic rethrow.
            throw rethrow(th);
        }
    }

    // release() declares a checked exception; it is passed on unwrapped.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
