package app.viewer;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.dialog2.DialogHelper;

/**
 * Shared handler: passes committed input content to a view, applies a picked
 * background color to the combine options, or forwards analytics events,
 * depending on what the target is.
 */
public final class ContentCommitHandler implements DialogHelper.ColorCallback {
    /**
     * The type of target depends on the entry point: a View for commitContent, a
     * CombineOptionsPanel for colors, an AnalyticsDeferredProxy for events.
     */
    public final Object target;

    public ContentCommitHandler(Object target) {
        this.target = target;
    }

    public boolean commitContent(InputContentInfoCompat inputContent, int flags, Bundle opts) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later with bit 1 of flags set, requestPermission() must succeed first; any
        // exception refuses the commit.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                inputContent.requestPermission();
            } catch (Exception e) {
                return false;
            }
            Parcelable parcelable = (Parcelable) inputContent.unwrap();
            // The caller's bundle is copied, not changed, before the extra is added.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentInfoCompat content = inputContent;
        ClipData clip = new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri()));
        // ContentInfoCompat.Builder picks the platform builder on API 31 and later itself.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, 2);
        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(opts);
        // A null result counts as success.
        return ViewCompat.performReceiveContent((View) this.target, builder.build()) == null;
    }

    @Override
    public void onColorSelected(int color, boolean isBackground) {
        // Only a background pick is applied; other picks are ignored.
        if (isBackground) {
            ImageCollage.CombineOptionsPanel target = (ImageCollage.CombineOptionsPanel) this.target;
            target.option.bgColor = color;
            target.bgColorView.setBackgroundColor(color);
        }
    }
}
