package com.bralerix.plugin.manager;

import sdk.base.utils.PackageUtils;
import store.data.prefs.util.PrefUtils;

import android.content.Context;
import android.content.Intent;

/**
 * The plug-in's link to the keyboard app that this theme belongs to.
 */
public class PluginManager {
    /** The extra that tells the keyboard which theme package to apply. */
    public static final String EXTRA_THEME_PACKAGE = "theme_package";

    private static final PluginManager instance = new PluginManager();

    private String keyboardPackage;

    public static PluginManager getInstance() {
        return instance;
    }

    public void init() {
        keyboardPackage = PackageUtils.getKeyboardPackage(App.getAppContext());
    }

    public String getKeyboardPackage() {
        return keyboardPackage;
    }

    public boolean isKeyboardInstalled(Context context) {
        return PackageUtils.getPackageVersion(context, keyboardPackage) != PackageUtils.NOT_INSTALLED;
    }

    /**
     * Opens the keyboard app with this theme's package, which the keyboard then applies, and
     * remembers that the theme was applied.
     */
    public void applyTheme(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(keyboardPackage);
        intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        PrefUtils.putBoolean(context, "apply_kb", true);
    }
}
