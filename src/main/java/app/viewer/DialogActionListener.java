/*
 * Handles a button press for two dialogs, casting context and data to different types for each
 * kind. Kind 0 reads a title and hashtags from a HashtagEditorHolder and hands them with the
 * context to ClipboardHelper.copyText. Any other kind resets the stamp text size and colors in the
 * drawing settings and reloads the stamp picker.
 */
package app.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.draroza.editor.ui.StampPickerFragment;

import app.screenshot.util.ScreenshotSettings;
import hashtag.HashtagEditorHolder;

/**
 * Dialog button handler shared by two dialogs.
 *
 * kind 0 - passes the edited text on to ClipboardHelper
 * kind 1 - resets the stamp style to its defaults
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Decides how context and data are cast, so a kind paired with objects of the wrong types
     * fails with ClassCastException only when the button is pressed.
     */
    public final int kind;

    public final Object context;
    public final Object data;

    public DialogActionListener(int kind, Object context, Object data) {
        this.kind = kind;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                HashtagEditorHolder editorHolder = (HashtagEditorHolder) this.data;
                // The title is the text of the holder's bitmapDelegate, cast to a TextView; the
                // hashtags come from getHashtags().
                String hashtag = ((TextView) editorHolder.bitmapDelegate).getText().toString();
                String hashtags = editorHolder.getHashtags();
                ClipboardHelper.copyText((Context) this.context, hashtag, hashtags);
                return;
            default:
                StampPickerFragment stampPreview = (StampPickerFragment) this.context;
                ScreenshotSettings.DrawingSettings drawingSettings = (ScreenshotSettings.DrawingSettings) this.data;
                // Writes fixed defaults: text size 50, text color -1 (opaque white as an ARGB int)
                // and a fixed background color.
                drawingSettings.stampTextSize = 50;
                drawingSettings.stampTextColor = -1;
                drawingSettings.stampBgColor = -16728876;
                // Reloading after the reset makes the picker show stamps with the new values,
                // using the user's stamp data kept in the settings.
                stampPreview.loadStamps(drawingSettings.stampUserData);
                return;
        }
    }
}
