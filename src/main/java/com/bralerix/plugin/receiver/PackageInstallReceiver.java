/*
 * Registered at run time for package-added broadcasts. When the added package is the keyboard, it
 * starts MainActivity with source "install", and MainActivity then finds the keyboard and shows
 * the theme preview.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.manager.PluginManager;

/**
 * Opens the theme again when its keyboard gets installed, so that the user can apply it now.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter only matches them with this
        // data scheme.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package:com.bralerix.keyboard this gives com.bralerix.keyboard.
        String added = intent.getData().getSchemeSpecificPart();
        if (added.equals(PluginManager.getInstance().getKeyboardPackage())) {
            Intent launch = new Intent(context, MainActivity.class);
            launch.putExtra("source", "install");
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
