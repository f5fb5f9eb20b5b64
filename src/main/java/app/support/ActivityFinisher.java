package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draroza.screenshot.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * As a dialog button: finishes the activity. Its static helpers send the user to the app's store
 * page (to update after a finish, or to rate) and give the version and a time stamp.
 */
public final class ActivityFinisher implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    /** Opens the store page of the app, so a finished, outdated app can be updated. */
    public static void afterFinish(Activity activity) {
        openStorePage(activity);
    }

    /** Opens the store page of the app for a rating. */
    public static void finishAndRate(Activity activity) {
        openStorePage(activity);
    }

    static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException ignored) {
                ToastUtils.showToastResource(R.string.error_activity_not_found, false);
            }
        }
    }

    public static String versionName() {
        return AppInfo.versionName();
    }

    /** Now, as yyyyMMdd-HHmmss. */
    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
    }
}
