/*
 * Continuation of the suspending VideoInfoDialog.getVideoInfo: it keeps the result it was resumed
 * with and a label, and on resume calls that method again with itself.
 */
package app.viewer;

/**
 * Continuation of VideoInfoDialog.getVideoInfo.
 */
@c4.e_2(c = "com.draroza.screenshot.activity.viewer.VideoInfoDialog", f = "VideoInfoDialog.kt", l = {43}, m = "getVideoInfo")
public final class VideoInfoContinuation extends c4.c_2 {
    public Object result;
    public int label;

    public final VideoInfoDialog videoInfoDialog;

    public VideoInfoContinuation(VideoInfoDialog videoInfoDialog, a4.e_2 completion) {
        super(completion);
        this.videoInfoDialog = videoInfoDialog;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the label, which lets getVideoInfo tell a resumed call apart
        // from a fresh one before continuing from the stored state.
        this.label |= Integer.MIN_VALUE;
        return VideoInfoDialog.getVideoInfo(this.videoInfoDialog, this);
    }
}
