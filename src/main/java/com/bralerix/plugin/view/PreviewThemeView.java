/*
 * Shows the same theme preview and install screen, with an animated finger hint pointing at either
 * the install button or the wallpaper button. updateFingerPosition picks the target from the
 * description's visibility, the source and two stored preferences. It then places the finger view
 * and, on the first call, creates and starts an endless diagonal animator. The FingerListener
 * attached to that animator makes the current target show a ripple at the finger's position on
 * every repeat. pausePreview cancels the animator and restartFinger restarts it. Detaching cancels
 * it and removes the listener, so the next positioning builds a new one.
 */
package com.bralerix.plugin.view;

import sdk.base.stats.Analytics;
import sdk.common.ui.helper.BlurUtils;
import store.data.prefs.util.PrefUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout {

    private TextView descriptionView;
    private ImageView keyboardScreenshot;
    private RippleTextView installButton;
    private KeyboardPreview keyboardPreview;
    /**
     * Created by the first updateFingerPosition call and kept for the view's lifetime. Detaching
     * cancels it but never sets it to null.
     */
    private ValueAnimator fingerAnimator;

    private RippleTextView wallpaperButton;

    private View installContainer;

    private boolean attached;
    /**
     * Makes startPreview, and with it the first finger placement, run only on the first onLayout.
     */
    private boolean laidOut;

    private RelativeLayout previewLayout;

    private TextView ctaView;

    private ImageView iconView;

    private ImageView blurBackground;

    private ImageView fingerView;

    private String source;

    /**
     * At most one listener sits on fingerAnimator at a time. It is null before the first placement
     * and after each detach.
     */
    private FingerListener fingerListener;

    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Reuses one FingerListener and only retargets it, which clears the ripple on the old target.
     * A new listener is built and added only after onDetachedFromWindow has removed and nulled it.
     */
    private void attachFingerListener(RippleTextView target){
        if(fingerListener != null){
            fingerListener.setTarget(target);
        }else{
            fingerListener = new FingerListener(target, fingerView);
            fingerAnimator.addListener(fingerListener);
        }
    }

    /**
     * Each call blurs on its own single-thread executor, which ends after the one task. attached
     * is checked before posting and again on the UI thread, because the view can detach in
     * between. Blur errors are dropped silently.
     */
    private void blurAndShow(final Bitmap image){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    final Bitmap bitmap = BlurUtils.blur(image, 25);

                    if(attached){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if(attached){
                                    blurBackground.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }catch (Exception e){

                }

            }
        });
        executor.shutdown();
    }

    // Moves the view diagonally up and to the left, repeating endlessly
    private ValueAnimator createFingerAnimator(View view, int distance, int duration) {
        // Both axes use distance, so the offsets are equal. In RESTART mode the finger jumps back
        // to 0 at each repeat, the moment FingerListener shows a ripple.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(TRANSLATION_X,
                0f, -distance);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(TRANSLATION_Y,
                0f, -distance);
        // Both values run from 0 to -distance on the view's translation.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, translationX, translationY);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /**
     * Logged before the attached and shown checks. Once past them, the finger is repositioned even
     * when starting the activity threw, so it can move to another target straight away.
     */
    private void onWallpaperClick(View view) {
        Analytics.logAction(App.getAppContext(), "set_wallpaper_button", "set_click");

        if (!attached || !isShown()) {
            return;
        }

        try{
            Intent intent = new Intent();
            intent.setClass(getContext(), WallpaperActivity.class);
            intent.putExtra("source", source);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().getApplicationContext().startActivity(intent);
        }catch (Exception e){

        }
        updateFingerPosition();
    }

    private void updateFingerPosition(){
        // Starts as the install button. Only the branch where the keyboard is applied but the
        // wallpaper is not switches it to the wallpaper button.
        RippleTextView target = installButton;
        ViewGroup.MarginLayoutParams installParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        RelativeLayout.LayoutParams fingerParams = (LayoutParams) fingerView.getLayoutParams();
        if(descriptionView.getVisibility() == VISIBLE){
            // Each call adds a BELOW rule again. RelativeLayout keeps one anchor per rule verb, so
            // the newest anchor replaces the previous one.
            fingerParams.addRule(RelativeLayout.BELOW, R.id.description);
        }else {
            if("splash".equals(source)){
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                target = installButton;
                installParams = (MarginLayoutParams) target.getLayoutParams();
            }else if(!PrefUtils.getBoolean(App.getAppContext(), "apply_kb")) {
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                target = installButton;
                installParams = (MarginLayoutParams) target.getLayoutParams();
            }else if(!PrefUtils.getBoolean(App.getAppContext(), "apply_wallpaper")){
                fingerParams.addRule(RelativeLayout.BELOW, R.id.install_container);
                target = wallpaperButton;
                installParams = (MarginLayoutParams) target.getLayoutParams();
            }else{
                PrefUtils.putBoolean(App.getAppContext(), "apply_wallpaper", false);
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                target = installButton;
                installParams = (MarginLayoutParams) target.getLayoutParams();
            }
        }
        // The left margin is three quarters of the width: 1080 gives 810. The top margin is the
        // target's top margin plus half its layout height. A WRAP_CONTENT height of -2 adds -1
        // through integer division.
        fingerParams.setMargins(getWidth() * 3 / 4, installParams.topMargin + installParams.height / 2,
                0, 0);
        fingerView.setLayoutParams(fingerParams);
        fingerView.setVisibility(VISIBLE);

        // Only the first call creates and starts the animator. Later calls just retarget the
        // listener and do not change whether it is running, so after pausePreview it stays stopped
        // until restartFinger.
        if(fingerAnimator == null){
            // Scales the travel with screen height. 2160 pixels give 2160*8/1080 = 16 pixels, and
            // 1920 pixels give 14, because 14.2 is truncated.
            int movePixel = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, movePixel, 1000);
            attachFingerListener(target);
            fingerAnimator.start();
        }else{
            attachFingerListener(target);
        }
    }

    private void updatePreviewMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewLayout.getLayoutParams();
        int top = (getHeight() - installContainer.getBottom()) / 2;
        if (top < 0) {
            findViewById(R.id.scrollView).scrollTo(0, installContainer.getBottom() - getHeight());
            top = 0;
        }
        params.topMargin = top;
        previewLayout.setLayoutParams(params);
    }

    /**
     * Cancelling ends the repeats, so no ripples are triggered until the animator starts again.
     */
    public void pausePreview() {
        if(fingerAnimator != null){
            fingerAnimator.cancel();
        }
        if (null != keyboardPreview) {
            keyboardPreview.stopAnimation();
        }
    }


    public void inflatePreview() {
        if (keyboardPreview == null) {
            ViewStub viewStub = findViewById(R.id.theme_preview);
            keyboardPreview = new KeyboardPreview(viewStub.inflate());
        }
    }

    /**
     * After the margin is set, this also places the finger. On the first layout, that creates and
     * starts fingerAnimator.
     */
    public void startPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.prepare();
        }
        updatePreviewMargin();
        updateFingerPosition();
        if (null != keyboardPreview) {
            keyboardPreview.startAnimation();
        }
    }

    public void resumePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.onResume();
        }
    }

    /**
     * Only forwards onPause to the preview. The finger animator keeps running.
     */
    public void stopPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.onPause();
        }
    }

    /**
     * Re-evaluates the target first. cancel followed by start restarts the animator from
     * translation 0, whether or not it was running.
     */
    public void restartFinger(){
        updateFingerPosition();
        if(fingerAnimator != null){
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
        if (null != keyboardPreview) {
            keyboardPreview.startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Takes the listener off the animator and clears its view references and the old target's
        // ripple, so the next attachFingerListener builds and adds a fresh one.
        if(fingerListener != null){
            // fingerAnimator is non-null here, because attachFingerListener only runs after
            // updateFingerPosition has created it.
            fingerAnimator.removeListener(fingerListener);
            fingerListener.setFinger(null);
            fingerListener.setTarget(null);
            fingerListener = null;
        }
        if(fingerView != null){
            // clearAnimation affects only view animations, so the ValueAnimator is cancelled
            // separately below.
            fingerView.clearAnimation();
        }
        if(fingerAnimator != null){
            fingerAnimator.cancel();
        }
        if (null != keyboardPreview) {
            keyboardPreview.stopAnimation();
            keyboardPreview.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        // updateFingerPosition later uses fingerView, descriptionView, installButton and
        // wallpaperButton without null checks. All of them are resolved here.
        super.onFinishInflate();
        blurBackground = findViewById(R.id.iv_bg_blur);
        descriptionView = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);

        previewLayout = findViewById(R.id.rlPreview);

        iconView = findViewById(R.id.ic_icon);

        ctaView = findViewById(R.id.ctaBtn);

        fingerView = findViewById(R.id.finger);

        // The listener makes blockView clickable, so it swallows taps meant for views beneath it.
        findViewById(R.id.blockView).setOnClickListener(v -> {

        });

        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(this::onWallpaperClick);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!laidOut) {
            startPreview();
            laidOut = true;
        }
    }

    public void setCta(int ctaRes) {
        if (ctaView != null) {
            ctaView.setText(ctaRes);
        }
    }

    public void setInstallDescription(CharSequence string) {
        if (null != descriptionView && !TextUtils.isEmpty(string)) {
                descriptionView.setText(string);
                descriptionView.setVisibility(VISIBLE);
        }
    }

    public void setKeyboardScreenshotImageUrl(String screenshotUrl) {
        Glide.with(getContext()).load(screenshotUrl).asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(!attached){
                            return false;
                        }
                        blurAndShow(resource);
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void setKeyboardScreenshotRes(int screenshotRes) {
        Glide.with(getContext()).load(screenshotRes).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if(!attached){
                    return false;
                }
                blurAndShow(resource);
                return false;
            }
        }).into(keyboardScreenshot);
    }

    public void setLogo(int logo) {
        iconView.setImageResource(logo);
    }

    public void setOnInstallListener(View.OnClickListener listener) {
        if (null == listener) {
            return;
        }

        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    /**
     * Makes the whole preview area a tap target. A null listener is ignored.
     */
    public void setOnPreviewInstallListener(View.OnClickListener listener) {
        if (null == listener) {
            return;
        }

        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    public void setSource(String s) {
        source = s;
    }

    public void setLogo(String icon) {
        int pad = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        iconView.setPadding(pad, pad, pad, pad);
        // The padding is applied before the Glide load, so the loaded image is drawn inside it.
        Glide.with(getContext()).load(icon).into(iconView);
    }

    public void setCta(String cta) {
        if (ctaView != null) {
            ctaView.setText(cta);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing view, only to target and finger. Detaching
     * clears both references.
     */
    public static class FingerListener extends AnimatorListenerAdapter {
        RippleTextView target;
        ImageView finger;

        public FingerListener(RippleTextView target, ImageView finger) {
            this.target = target;
            this.finger = finger;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        /**
         * The old target's ripple is cleared before the switch. Passing null clears it and leaves
         * no target.
         */
        public void setTarget(RippleTextView target) {
            if(this.target != null){
                this.target.clearRipple();
            }
            this.target = target;
        }

        /**
         * Uses layout positions, not translations, so the ripple is placed from the finger's
         * resting spot relative to the target. Example: finger at (810, 500) and target at (100,
         * 450) give a ripple at (710, 50). It only fires while attached to the animator, and
         * detaching removes it before the references become null.
         */
        @Override
        public void onAnimationRepeat(Animator animation) {
            target.showRipple(finger.getLeft() - target.getLeft(),
                    finger.getTop() - target.getTop());
        }
    }
}
