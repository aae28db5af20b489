/*
 * Shows WallpaperInstallView and, when either its install button or its preview is tapped, sets
 * the JPEG that the view saved in the app's external files directory as the device wallpaper.
 * Success records the "apply_wallpaper" preference, reports a "set_wallpaper" event with the
 * caller's "source" extra, and closes the screen. The view's animation runs only between onResume
 * and onPause.
 */
package com.bralerix.plugin.activity;

import sdk.base.stats.Analytics;
import sdk.common.event.EventData;
import store.data.prefs.util.PrefUtils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the theme's wallpaper and sets it as the device's wallpaper. Started with the extra
 * "source" of the screen that opened it.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.activity_wallpaper, null);
        setContentView(wallpaperView);
        wallpaperView.setInstallDescription(getString(R.string.wallpaper_description));
        wallpaperView.setOnInstallListener(this::setWallpaper);
        wallpaperView.setOnPreviewInstallListener(this::setWallpaper);
    }

    /** Sets the image that WallpaperInstallView saved as wallpaper.jpg. */
    private void setWallpaper(View view) {
        try (InputStream in = new FileInputStream(new File(getExternalFilesDir(null), "wallpaper.jpg"))) {
            WallpaperManager.getInstance(this).setStream(in);
        } catch (IOException e) {
            // On a missing or unreadable file the activity stays open, and neither the preference
            // nor the event is recorded.
            Log.w("WallpaperActivity", "wallpaper not set", e);
            return;
        }
        // PreviewThemeView.restartFinger reads this flag and clears it, as its test shows.
        PrefUtils.putBoolean(this, "apply_wallpaper", true);
        EventData.Params params = new EventData.Params();
        params.put("source", getIntent().getStringExtra("source"));
        Analytics.logEvent(this, "set_wallpaper", getPackageName(), params);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaperView.resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wallpaperView.pauseAnimation();
    }
}
