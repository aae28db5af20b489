/*
 * Walks the install path end to end. Without the keyboard, MainActivity shows the install screen
 * and its button opens the store page. After the keyboard is installed and the package-added
 * broadcast is delivered, the receiver starts MainActivity with source "install", and that screen
 * then shows the theme. The other screen tests reuse installKeyboard.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.manager.PluginManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Installs the keyboard on the device, as the store would. */
    public static void installKeyboard() {
        PackageInfo keyboard = new PackageInfo();
        // versionCode is left at 0, so PackageUtils.getPackageVersion returns 0 rather than
        // NOT_INSTALLED (-1), and isKeyboardInstalled becomes true.
        keyboard.packageName = PluginManager.getInstance().getKeyboardPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyboard);
    }

    @Test
    public void withoutKeyboardAsksForItThenShowsThemeOnceInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                instanceof PreviewInstallView);

        activity.findViewById(R.id.install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.bralerix.keyboard"), store.getData());

        installKeyboard();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.bralerix.keyboard")));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // receiver's start can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("install", launch.getStringExtra("source"));
        // Building the activity from the receiver's own intent starts it as the system would.
        Activity theme = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(((ViewGroup) theme.findViewById(android.R.id.content)).getChildAt(0)
                instanceof PreviewThemeView);
    }
}
