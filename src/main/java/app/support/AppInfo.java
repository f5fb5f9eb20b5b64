/*
 * Reads the app's label, version code and version name through the package manager of the
 * application context that AppUtils holds, which BaseApplication.onCreate sets. Both version
 * getters go through packageInfo, which turns a failed lookup into null, so they then return 0 or
 * null.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import app.util.AppUtils;

/**
 * The app's own name and version, from the package manager.
 */
public final class AppInfo {

    public static String getName() {
        Context context = AppUtils.getAppContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static int versionCode() {
        PackageInfo info = packageInfo();
        // The long version code is cast to int, which keeps only its low 32 bits.
        return info == null ? 0 : (int) PackageInfoCompat.getLongVersionCode(info);
    }

    public static String versionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    static PackageInfo packageInfo() {
        Context context = AppUtils.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
