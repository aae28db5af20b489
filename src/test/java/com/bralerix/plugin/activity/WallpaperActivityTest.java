/*
 * Covers the wallpaper screen from two sides. One test reaches it from the theme screen and sets
 * the picture. The other checks that its animation keeps working when its view is detached,
 * reattached, paused and resumed.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.sweet.dream.catcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import store.data.prefs.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Test
    public void setAsWallpaperFromTheThemeScreenSetsTheThemesPicture() {
        MainActivityTest.installKeyboard();
        // The test checks that this source reaches the wallpaper screen's intent.
        Intent launch = new Intent().putExtra("source", "splash");
        Activity theme = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        theme.findViewById(R.id.setAsWallpaperTV).performClick();
        Intent open = shadowOf(theme.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("splash", open.getStringExtra("source"));

        Activity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        // The file exists right after setup and before any tap, so it is written while the screen
        // is built, before setWallpaper reads it.
        assertTrue(new File(wallpaper.getExternalFilesDir(null), "wallpaper.jpg").isFile());
        wallpaper.findViewById(R.id.install).performClick();
        // One tap must set the system wallpaper, raise the apply_wallpaper flag, finish the
        // activity and log the event; setWallpaper does each of these only after the file has been
        // read.
        assertNotNull(shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(PrefUtils.getBoolean(wallpaper, "apply_wallpaper"));
        assertTrue(wallpaper.isFinishing());
        assertTrue(com.bralerix.plugin.manager.AppTest.reported("event set_wallpaper"));
    }

    /**
     * This test has no assertion. It passes when removing and re-adding the view, a pause and
     * resume, and 1.5 s of main-looper work all run without throwing.
     */
    @Test
    public void fingerKeepsTappingWhenTheScreenIsAttachedAgain() {
        ActivityController<WallpaperActivity> controller =
                Robolectric.buildActivity(WallpaperActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View view = content.getChildAt(0);
        content.removeView(view);
        content.addView(view);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
