package sdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the outside SDK's package helpers, answered by the device's package manager. The
 * keyboard this theme belongs to is named by the manifest's meta-data "keyboard_package".
 */
public final class PackageUtils {
    /** The version that getPackageVersion gives for a package that is not installed. */
    public static final int NOT_INSTALLED = -1;

    private PackageUtils() {
    }

    public static int getAppVersion(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }

    public static int getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }

    public static String getKeyboardPackage(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("keyboard_package");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
