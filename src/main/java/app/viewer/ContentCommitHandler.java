package app.viewer;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

import app.dialog2.DialogHelper;

/**
 * Shared handler: passes committed input content to a view, applies a picked
 * background color to the combine options, or forwards analytics events,
 * depending on what the target is.
 */
public final class ContentCommitHandler implements DialogHelper.ColorCallback, AnalyticsEventLogger {
    /**
     * The type of target depends on the entry point: a View for commitContent, a
     * CombineOptionsPanel for colors, an AnalyticsDeferredProxy for events.
     */
    public final Object target;

    public ContentCommitHandler(Object target) {
        this.target = target;
    }

    public boolean commitContent(Q.f_2 inputContent, int flags, Bundle opts) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later with bit 1 of flags set, inputContent.a.b() must succeed first; any
        // exception refuses the commit.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                inputContent.a.b();
            } catch (Exception e) {
                return false;
            }
            Parcelable parcelable = (Parcelable) inputContent.a.d();
            // The caller's bundle is copied, not changed, before the extra is added.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        Q.f_2.c_2 content = inputContent.a;
        ClipData clip = new ClipData(content.getDescription(), new ClipData.Item(content.a()));
        androidx.core.view.e_2.b_2 builder;
        // API 31 and later use one builder; older versions fill the compat builder's fields
        // directly. Both get the clip and source 2.
        if (sdkInt >= 31) {
            builder = new androidx.core.view.e_2.a_2(clip, 2);
        } else {
            androidx.core.view.e_2.c_2 compatBuilder = new androidx.core.view.e_2.c_2();
            builder = compatBuilder;
            compatBuilder.a = clip;
            compatBuilder.b = 2;
        }
        builder.a(content.c());
        builder.setExtras(opts);
        // A null result counts as success.
        return androidx.core.view.P_2.k((View) this.target, builder.build()) == null;
    }

    @Override
    public void onColorSelected(int color, boolean isBackground) {
        // Only a background pick is applied; other picks are ignored.
        if (isBackground) {
            ImageCollage.CombineOptionsPanel target = (ImageCollage.CombineOptionsPanel) this.target;
            target.option.backgroundColor = color;
            target.bgColorView.setBackgroundColor(color);
        }
    }

    @Override // com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
    public void logEvent(String str, Bundle bundle) {
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) target, str, bundle);
    }
}
