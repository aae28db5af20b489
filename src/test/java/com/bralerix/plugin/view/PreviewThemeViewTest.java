/*
 * Drives PreviewThemeView on the installed-keyboard screen. It reads where the pointing finger
 * sits, through its RelativeLayout rule and margins, and where the preview sits below the buttons
 * on tall and short screens. The finger follows the next step: from the icon to below the button
 * row once the theme is applied, back to the icon after a wallpaper was applied, and below the
 * description once one is set.
 */
package com.bralerix.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import store.data.prefs.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class PreviewThemeViewTest {
    private Activity activity;
    private PreviewThemeView view;

    @Before
    public void startThemeScreen() {
        MainActivityTest.installKeyboard();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = (PreviewThemeView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int fingerBelow() {
        View finger = activity.findViewById(R.id.finger);
        // getRule returns the anchor view's id, or 0 when the finger has no BELOW rule.
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRule(RelativeLayout.BELOW);
    }

    @Test
    public void fingerPointsAtTheButtonToTapNext() {
        assertEquals(R.id.ic_icon, fingerBelow());
        ViewGroup.MarginLayoutParams finger =
                (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.finger).getLayoutParams();
        View install = activity.findViewById(R.id.install);
        // For a view 1080 px wide, the finger sits 810 px from the left, at the vertical middle of
        // the install button.
        assertEquals(view.getWidth() * 3 / 4, finger.leftMargin);
        assertEquals(install.getTop() + install.getHeight() / 2, finger.topMargin);

        install.performClick();
        Intent keyboard = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bralerix.keyboard", keyboard.getPackage());
        assertEquals(activity.getPackageName(), keyboard.getStringExtra("theme_package"));
        assertTrue(PrefUtils.getBoolean(activity, "apply_kb"));
        // Applying the theme moves the finger below the button row.
        assertEquals(R.id.install_container, fingerBelow());

        PrefUtils.putBoolean(activity, "apply_wallpaper", true);
        view.restartFinger();
        assertEquals(R.id.ic_icon, fingerBelow());
        // restartFinger both reads the wallpaper flag and clears it.
        assertFalse(PrefUtils.getBoolean(activity, "apply_wallpaper"));

        view.setSource("splash");
        view.restartFinger();
        assertEquals(R.id.ic_icon, fingerBelow());

        view.setInstallDescription("Set the theme in two taps");
        view.restartFinger();
        // Once a description is set, the finger moves below it.
        assertEquals(R.id.description, fingerBelow());
    }

    @Test
    public void fingerKeepsTappingWhenTheScreenIsAttachedAgain() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(view);
        content.addView(view);
        view.restartFinger();
        // This test has no assertion. It passes when the reattached view's finger animation runs
        // for 1.5 s of main-looper time without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void previewStartsHalfwayDownTheSpaceBelowTheButtons() {
        View container = activity.findViewById(R.id.install_container);
        ViewGroup.MarginLayoutParams preview =
                (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlPreview).getLayoutParams();
        // For example, a 2000 px view whose button row ends at 1200 px gives a top margin of 400
        // px.
        assertEquals((view.getHeight() - container.getBottom()) / 2, preview.topMargin);
    }

    @Test
    @Config(qualifiers = "w320dp-h120dp")
    public void previewOnAShortScreenScrollsTheButtonsUpInstead() {
        View container = activity.findViewById(R.id.install_container);
        ViewGroup.MarginLayoutParams preview =
                (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlPreview).getLayoutParams();
        // On this short screen the preview gets no top margin. Instead, the scroll view scrolls by
        // as much as the button row overruns the view: a row ending at 660 px in a 360 px view
        // scrolls by 300 px.
        assertEquals(0, preview.topMargin);
        assertEquals(container.getBottom() - view.getHeight(), activity.findViewById(R.id.scrollView).getScrollY());
    }
}
