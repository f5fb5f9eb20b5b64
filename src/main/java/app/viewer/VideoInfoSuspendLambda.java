package app.viewer;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import app.logging.ErrorLogger;
import app.screenshot.util.TimeFormatter;

/**
 * Coroutine body that reads the video's metadata and formats it as text.
 */
@c4.e_2(c = "com.draroza.screenshot.activity.viewer.VideoInfoDialog$getVideoInfo$2", f = "VideoInfoDialog.kt", l = {}, m = "invokeSuspend")
public final class VideoInfoSuspendLambda extends c4.h_2 implements j4.p_2 {
    public final VideoInfoDialog videoInfoDialog;

    public VideoInfoSuspendLambda(VideoInfoDialog videoInfoDialog, a4.e_2 completion) {
        super(2, completion);
        this.videoInfoDialog = videoInfoDialog;
    }

    public final a4.e_2 create(Object obj, a4.e_2 completion) {
        return new VideoInfoSuspendLambda(this.videoInfoDialog, completion);
    }

    public final Object invoke(Object p1, Object p2) {
        // A fresh start passes Unit as the resume value.
        return ((VideoInfoSuspendLambda) create((u4.C_2) p1, (a4.e_2) p2)).invokeSuspend(X3.l_2.a);
    }

    // Returns the text directly; nothing in this body suspends.
    public final Object invokeSuspend(Object obj) {
        try {
            String format;
            VideoInfoDialog componentB = this.videoInfoDialog;
            b4.a_2 coroutine_suspended = b4.a_2.COROUTINE_SUSPENDED;
            X3.g_2.b(obj);
            // The retriever is released in the finally block, on success and on failure alike.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                try {
                    File file = (File) componentB.file;
                    File currentFile = (File) componentB.file;
                    metaRetriever.setDataSource(file.getAbsolutePath());
                    StringBuilder sbAppend = new StringBuilder().append("Date: ").append(DateFormat.getInstance().format(new Date(currentFile.lastModified()))).append("\n\n").append("File size: ").append(TimeFormatter.formatFileSize(currentFile.length())).append("\n\n").append("Resolution: ").append(metaRetriever.extractMetadata(18)).append("x").append(metaRetriever.extractMetadata(19)).append("\n").append("Duration: ");
                    String strExtractMetadata = metaRetriever.extractMetadata(9);
                    // A missing value prints as unknown. A non-numeric one throws
                    // NumberFormatException, which the catch below turns into the error text.
                    StringBuilder sbAppend2 = sbAppend.append(strExtractMetadata != null ? TimeFormatter.formatDuration(Integer.parseInt(strExtractMetadata)) : "unknown").append("\n");
                    String strExtractMetadata2 = metaRetriever.extractMetadata(20);
                    StringBuilder sbAppend3 = sbAppend2.append("Bit rate: ").append(strExtractMetadata2 != null ? TimeFormatter.formatBitRate(Long.parseLong(strExtractMetadata2)) : "unknown").append("\n");
                    String strExtractMetadata3 = metaRetriever.extractMetadata(16);
                    // A missing audio flag prints as no; otherwise the retriever's raw string is
                    // shown.
                    StringBuilder sbAppend4 = sbAppend3.append("Has audio: ").append(strExtractMetadata3 != null ? strExtractMetadata3 : "no").append("\n\n");
                    String strExtractMetadata4 = metaRetriever.extractMetadata(12);
                    // Type has no fallback, so a missing value appends the text null.
                    format = sbAppend4.append("Type: ").append(strExtractMetadata4).append("\n\n").append("Directory: ").append(currentFile.getParent()).toString();
                } catch (Exception e) {
                    ErrorLogger.e(e);
                    format = "MediaMetadataRetriever error ";
                }
                String str = format;
                return str;
            } finally {
                metaRetriever.release();
            }
        } catch (Throwable th) {
            // Anything thrown outside that catch, including from release(), is rethrown unchanged.
            throw rethrow(th);
        }
    }

    // release() declares a checked exception; it is passed on unwrapped.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
