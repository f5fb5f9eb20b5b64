/*
 * Handles a button press for several dialogs; the kind decides how target and data are cast and
 * which action runs. The share actions wrap a SEND intent in a chooser and turn failures into
 * toasts instead of exceptions. Kind 2 builds a text from a video file's name and its info and
 * copies it to the clipboard. Kind 4 and the default both store the seek bar's progress as the
 * editor save quality, then hand that value to the crop or drawing activity and start its save.
 */
package app.viewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.draroza.screenshot.activity.CropImageActivity;
import com.draroza.screenshot.activity.DrawingActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;

import java.io.File;

import app.capture2.TextRecognizerHelper;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ToastUtils;
import settings.IntSetting;

/**
 * Dialog button handler shared by several dialogs; the kind selects the action.
 *   0 - share a combined image
 *   1 - share a PDF
 *   2 - copy video info to the clipboard
 *   3 - share recognized text
 *   4 - save the crop result with the chosen JPEG quality
 *   default - save the drawing with the chosen JPEG quality
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; each value expects specific types in target and data, and a mismatch
     * throws ClassCastException when the button is pressed.
     */
    public final int kind;

    public final Object target;
    public final Object data;

    public DialogClickHandler(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Both fields are read once here, and each branch casts them to the types it needs.
        Object msgRef = this.data;
        Object targetRef = this.target;
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) targetRef;
                ImageCollage.CombineResult combineResult = (ImageCollage.CombineResult) msgRef;
                try {
                    // createShareIntent builds the intent for the combined image's URI string, and
                    // the chooser title is taken from a string resource.
                    activity.startActivity(Intent.createChooser(PhotoViewerActivity.createShareIntent(activity, combineResult.getResultUriStr(), false), activity.getString(2131886747)));
                    return;
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.showToastResource(2131886125, false);
                    return;
                } catch (Exception ex2) {
                    ToastUtils.showToast(Toast.LENGTH_SHORT, ex2.getMessage(), false);
                    return;
                }
            case 1:
                Activity activity2 = (Activity) targetRef;
                Uri uri = (Uri) msgRef;
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction("android.intent.action.SEND");
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    shareIntent.setType("application/pdf");
                    // Lets the chosen app read the URI the intent carries, which it could
                    // otherwise be refused.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity2.startActivity(Intent.createChooser(shareIntent, activity2.getString(2131886745)));
                    return;
                } catch (Exception e) {
                    ToastUtils.showToastResource(2131886125, false);
                    return;
                }
            case 2:
                File f = ((VideoInfoDialog) targetRef).file;
                String path2 = (String) msgRef;
                // The text is the file name, a newline, then the info with each double newline
                // collapsed: "A\n\nB" becomes "A\nB", and four newlines in a row become two.
                StringBuilder builderAppend = new StringBuilder().append(f.getName()).append("\n").append(path2.replace("\n\n", "\n"));
                ScreenshotUtils.copyToClipboard(builderAppend.toString());
                ToastUtils.showToastResource(2131886293, false);
                return;
            case 3:
                String path = (String) msgRef;
                TextRecognizerHelper taskFragment = (TextRecognizerHelper) targetRef;
                // The context comes from the helper; if it is null, startActivity throws inside
                // the try and the toast is shown instead.
                Context activity3 = taskFragment.getContext();
                try {
                    Intent shareIntent2 = new Intent();
                    shareIntent2.setAction("android.intent.action.SEND");
                    shareIntent2.putExtra("android.intent.extra.TEXT", path);
                    shareIntent2.setType("text/plain");
                    activity3.startActivity(Intent.createChooser(shareIntent2, activity3.getString(2131886745)));
                    return;
                } catch (Exception e2) {
                    ToastUtils.showToastResource(2131886125, false);
                    return;
                }
            case 4:
                IntSetting jpegQuality = ScreenshotSettings.editorSaveQuality;
                ProgressBar qualityBar = (SeekBar) targetRef;
                // The progress is saved as the setting first, then read again and given to the
                // crop activity as its quality before saveFile runs.
                jpegQuality.set(qualityBar.getProgress());
                int quality = qualityBar.getProgress();
                CropImageActivity imageSaver3 = (CropImageActivity) msgRef;
                imageSaver3.quality = quality;
                imageSaver3.saveFile(null);
                return;
            default:
                // Same steps as kind 4, but the drawing activity receives the value as
                // jpegQualityOverride and saves through saveImageToPath.
                IntSetting jpegSetting = ScreenshotSettings.editorSaveQuality;
                ProgressBar seekBar = (SeekBar) targetRef;
                jpegSetting.set(seekBar.getProgress());
                int progress = seekBar.getProgress();
                DrawingActivity imageSaver2 = (DrawingActivity) msgRef;
                imageSaver2.jpegQualityOverride = progress;
                imageSaver2.saveImageToPath(null);
                return;
        }
    }
}
