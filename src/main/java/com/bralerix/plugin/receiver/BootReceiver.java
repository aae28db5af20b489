package com.bralerix.plugin.receiver;

import sdk.base.stats.Analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Reports each boot of the device. The manifest declares it disabled: register enables it once
 * the app has run.
 */
public class BootReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.logEvent(context, "boot", context.getPackageName(), null);
    }
}
