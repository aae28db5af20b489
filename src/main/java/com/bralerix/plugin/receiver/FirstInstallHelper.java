package com.bralerix.plugin.receiver;

import sdk.base.stats.Analytics;
import sdk.base.utils.PackageUtils;
import sdk.common.event.EventData;

import android.content.Context;

/**
 * Reports the first start after install, with the version of the keyboard found then. App runs
 * it only while no version is stored.
 */
public class FirstInstallHelper {
    private final Context context;

    public FirstInstallHelper(Context context) {
        this.context = context;
    }

    public void run() {
        EventData.Params params = new EventData.Params();
        params.put("kbd_version",
                PackageUtils.getPackageVersion(context, PackageUtils.getKeyboardPackage(context)) + "");
        Analytics.logEvent(context, "first_install", context.getPackageName(), params);
    }
}
