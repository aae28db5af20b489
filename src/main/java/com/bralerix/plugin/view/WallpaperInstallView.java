/*
 * Builds a wallpaper-theme install screen. After inflation it finds its child views, writes the
 * theme's wallpaper drawable to an external file and has Glide load that file into the keyboard
 * preview, then blurs the loaded bitmap on a worker thread for the background. The first layout
 * pass positions the preview and starts a repeating finger animation whose repeat callback draws a
 * ripple on the install button. The attached flag, set and cleared by the window callbacks, gates
 * the blur result, and detaching removes the listener and cancels the animator.
 */
package com.bralerix.plugin.view;

import app.graphics.common.util.ImageSaver;
import sdk.common.ui.helper.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.sweet.dream.catcher.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 壁纸主题安装界面：显示键盘预览、模糊背景和手指点击动画
 */

public class WallpaperInstallView extends RelativeLayout {

    private RelativeLayout previewLayout;
    private ImageView screenshotView;
    private RippleTextView installButton;
    private ImageView fingerView;
    private ImageView blurBackgroundView;
    private TextView descriptionText;

    /**
     * Created by the first startFingerAnimation call and reused afterwards; it stays null until
     * the first layout.
     */
    private ValueAnimator fingerAnimator;
    /**
     * Set while registered on fingerAnimator; attachRippleListener creates it on demand and
     * detaching clears it.
     */
    private FingerRippleListener rippleListener;

    // when view has attached
    private boolean attached;
    /**
     * Ensures only the first onLayout positions the preview and starts the animation.
     */
    private boolean laidOut;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurBackgroundView = findViewById(R.id.iv_bg_blur);
        descriptionText = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        fingerView = findViewById(R.id.finger);
        // Runs at inflation, so the wallpaper file is written and the Glide request issued before
        // the view is attached.
        loadBackground();
    }

    public void loadBackground() {
        Glide.with(getContext())
                .load(saveWallpaperFile(getContext()))
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception exc, File model,
                            Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model,
                            Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bitmap can arrive while the view is not attached, in which case no
                        // blur is started.
                        if (attached) {
                            blurBackground(resource);
                        }
                        // Returning false lets Glide still set the bitmap on screenshotView; the
                        // blur is an extra step on the same bitmap.
                        return false;
                    }
                }).into(screenshotView);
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
        // Taking the listener off the animator and clearing its view references on detach keeps
        // them from being held by the animator.
        if (rippleListener != null) {
            fingerAnimator.removeListener(rippleListener);
            rippleListener.setFingerView(null);
            rippleListener.setRippleView(null);
            rippleListener = null;
        }
        if (fingerView != null) {
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    public void resumeAnimation() {
        // Resuming goes through restartAnimation, which also reapplies the finger's layout before
        // restarting.
        restartAnimation();
    }

    public void pauseAnimation() {
        cancelAnimation();
    }

    public void restartAnimation() {
        // This either creates and starts the animator or re-attaches the ripple listener; the
        // cancel and start below then restart the cycle from translation 0 on either path.
        startFingerAnimation();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    /**
     * The animator and listener are kept so restartAnimation can reuse them.
     */
    public void cancelAnimation() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            layoutPreview();
            laidOut = true;
        }
    }

    public void layoutPreview() {
        updatePreviewMargin();
        startFingerAnimation();
    }

    private void updatePreviewMargin() {
        MarginLayoutParams p = (MarginLayoutParams) previewLayout.getLayoutParams();
        // Half the space below the install button becomes the top margin: height 1920 and button
        // bottom 1600 give 160. A negative result means the button extends past the view, so the
        // scroll view is scrolled by the overflow and the margin is clamped to 0.
        int topMargin = (getHeight() - installButton.getBottom()) / 2;
        if (topMargin < 0) {
            findViewById(R.id.scrollView).scrollTo(0, installButton.getBottom() - getHeight());
            topMargin = 0;
        }
        p.topMargin = topMargin;
        previewLayout.setLayoutParams(p);
    }

    private void startFingerAnimation() {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) fingerView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.description);
        MarginLayoutParams installParams = (MarginLayoutParams) installButton.getLayoutParams();
        // With a view width of 1080 and a 120-pixel button with a 40-pixel top margin, the finger
        // gets a left margin of 810 and a top margin of 100.
        layoutParams.setMargins(getWidth() * 3 / 4, installParams.height / 2 + installParams.topMargin, 0, 0);
        fingerView.setLayoutParams(layoutParams);
        fingerView.setVisibility(View.VISIBLE);
        if (fingerAnimator == null) {
            // heightPixels * 8 / 1080 is integer division. For example, 1920 * 8 / 1080 gives 14
            // pixels of diagonal travel.
            int movePixel = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, movePixel, 1000);
            attachRippleListener(installButton);
            // Only this first call starts the animator here; later calls leave starting to
            // restartAnimation.
            fingerAnimator.start();
        } else {
            attachRippleListener(installButton);
        }
    }

    private ValueAnimator createFingerAnimator(View theFingerView, int movePixel,
            int duration) {

        // Both axes go from 0 to -movePixel, so the finger slides up and to the left along a
        // diagonal. With RESTART mode it jumps back at each cycle.
        PropertyValuesHolder translationXValuesHolder = PropertyValuesHolder.ofFloat
                (View.TRANSLATION_X,
                        0, -movePixel);
        PropertyValuesHolder translationYValuesHolder = PropertyValuesHolder.ofFloat
                (View.TRANSLATION_Y,
                        0, -movePixel);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(theFingerView,
                translationXValuesHolder,
                translationYValuesHolder);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        return objectAnimator;
    }

    private void attachRippleListener(RippleTextView rippleView) {
        // Reusing the existing listener swaps its ripple target, clearing the old ripple, instead
        // of adding a second listener. This way each repeat fires one ripple.
        if (rippleListener != null) {
            rippleListener.setRippleView(rippleView);
        } else {
            rippleListener = new FingerRippleListener(rippleView, fingerView);
            fingerAnimator.addListener(rippleListener);
        }
    }

    public static class FingerRippleListener extends AnimatorListenerAdapter {

        RippleTextView rippleView;
        ImageView fingerView;

        public FingerRippleListener(RippleTextView rippleView, ImageView fingerView) {
            this.rippleView = rippleView;
            this.fingerView = fingerView;
        }

        public void setFingerView(ImageView fingerView) {
            this.fingerView = fingerView;
        }

        public void setRippleView(RippleTextView rippleView) {
            if (this.rippleView != null) {
                this.rippleView.clearRipple();
            }
            this.rippleView = rippleView;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            rippleView.showRipple(fingerView.getLeft() - rippleView.getLeft(),
                    fingerView.getTop() - rippleView.getTop());
        }
    }

    private void blurBackground(Bitmap resource) {
        // A new single-thread executor runs the one blur task; shutdown lets that task finish and
        // then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blur radius 25 is passed to BlurUtils; any exception is swallowed and the
                    // background stays unchanged.
                    final Bitmap blurred = BlurUtils.blur(resource, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because the view can detach
                                // between posting and running.
                                if (attached) {
                                    blurBackgroundView.setImageBitmap(blurred);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        executor.shutdown();
    }

    private File saveWallpaperFile(Context context) {
        try {
            // Returns null when there is no external files directory, when saving fails or when
            // anything throws.
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                return null;
            }
            Resources resources = context.getResources();
            Bitmap bitmap = BitmapFactory
                    .decodeResource(resources, findWallpaperResource(resources, context.getPackageName
                            ()));
            final File wallpaperFile = new File(file, "wallpaper.jpg");
            boolean saved = ImageSaver.save(bitmap, wallpaperFile);
            return saved ? wallpaperFile : null;
        } catch (Exception ignored) {
        }
        return null;
    }

    private int findWallpaperResource(Resources resources, String pkg) {
        try {
            // getIdentifier gives 0 when the package has no drawable named wallpaper, which
            // selects the bundled keyboard_background fallback.
            int id = resources.getIdentifier("wallpaper", "drawable", pkg);
            if (id != 0) {
                return id;
            }
        } catch (Exception ignored) {
        }
        return R.drawable.keyboard_background;
    }

    /**
     * 设置安装按钮的点击监听
     * @param listener 点击监听
     */
    public void setOnInstallListener(OnClickListener listener) {
        // Null listeners are ignored, so this setter cannot clear a listener already set; a call
        // made before inflation does nothing.
        if (listener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置预览键盘背景的点击监听
     * @param listener 点击监听
     */
    public void setOnPreviewInstallListener(OnClickListener listener) {
        // As with the install button, null is ignored, and nothing is set before previewLayout has
        // been found.
        if (listener == null) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    /**
     * 设置安装描述文字
     * @param description 安装描述
     */
    public void setInstallDescription(CharSequence description) {
        // Null or empty text leaves the current text and visibility as they were.
        if (descriptionText != null && !TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }
}
