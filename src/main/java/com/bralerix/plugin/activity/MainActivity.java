/*
 * Chooses the launcher screen once, in onCreate, by whether the keyboard package is installed: a
 * PreviewThemeView whose buttons apply the theme through PluginManager, or a PreviewInstallView
 * whose button opens the keyboard's store page. Exactly one of the two view fields is set, and
 * onResume, onPause and onStop each test themeView for null to drive whichever preview is showing.
 * The choice is not made again while this screen stays open; when the keyboard gets installed,
 * PackageInstallReceiver starts a new MainActivity instead.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.manager.PluginManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

/**
 * The launcher screen: the theme's preview when its keyboard is installed, else the screen that
 * asks to install the keyboard from the store.
 */
public class MainActivity extends Activity {
    private PreviewThemeView themeView;
    private PreviewInstallView installView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is null when the launcher starts the activity; here it is only passed on to
        // the view.
        String source = getIntent().getStringExtra("source");
        if (PluginManager.getInstance().isKeyboardInstalled(this)) {
            themeView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.activity_theme, null);
            setContentView(themeView);
            themeView.setSource(source);
            themeView.setLogo(getApplicationInfo().icon);
            themeView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
            themeView.setCta(R.string.cta);
            themeView.inflatePreview();
            themeView.setOnInstallListener(this::applyTheme);
            themeView.setOnPreviewInstallListener(this::applyTheme);
        } else {
            installView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.activity_install, null);
            setContentView(installView);
            installView.setSource(source);
            installView.setLogo(getApplicationInfo().icon);
            installView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
            installView.setCta(R.string.cta);
            installView.inflatePreview();
            installView.setInstallDescription(getString(R.string.keyboard_needed));
            installView.setOnInstallListener(this::openKeyboardInStore);
        }
    }

    /**
     * Wired only in the installed branch, so themeView is always set when this runs; restarting
     * the finger after the keyboard is launched moves it to the next step, as PreviewThemeViewTest
     * checks.
     */
    private void applyTheme(View view) {
        PluginManager.getInstance().applyTheme(this);
        themeView.restartFinger();
    }

    private void openKeyboardInStore(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + PluginManager.getInstance().getKeyboardPackage())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (themeView != null) {
            themeView.resumePreview();
            themeView.restartFinger();
        } else {
            installView.resumePreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeView != null) {
            themeView.pausePreview();
        } else {
            installView.hidePreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (themeView != null) {
            themeView.stopPreview();
        } else {
            installView.stopPreview();
        }
    }
}
