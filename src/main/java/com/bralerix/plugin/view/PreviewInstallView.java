/*
 * Shows a keyboard theme preview screen with an install button and a set-as-wallpaper button.
 * After inflation, onFinishInflate looks up the child views. The first layout pass calls
 * startPreview, which centers the preview vertically and, if inflatePreview was already called,
 * prepares and animates the KeyboardPreview. A screenshot is loaded into an image view through
 * Glide. Once it is ready, the bitmap is blurred on a short-lived background thread and posted
 * back as the blurred background. The attached flag, set on attach and cleared on detach, gates
 * those background results and the wallpaper click. Detaching stops and releases the keyboard
 * preview.
 */
package com.bralerix.plugin.view;

import sdk.base.stats.Analytics;
import sdk.common.ui.helper.BlurUtils;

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

public class PreviewInstallView extends RelativeLayout {

    private TextView descriptionView;
    private ImageView keyboardScreenshot;
    private RippleTextView installButton;
    private KeyboardPreview keyboardPreview;

    private RippleTextView wallpaperButton;

    private View installContainer;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. The blur task checks it both
     * before and after hopping back to the UI thread.
     */
    private boolean attached;
    /**
     * Makes startPreview run only on the first onLayout call. Later layouts leave the preview
     * alone.
     */
    private boolean laidOut;

    private RelativeLayout previewLayout;

    private TextView ctaView;

    private ImageView iconView;

    private ImageView blurBackground;

    /**
     * Sent to WallpaperActivity as the "source" extra. It stays null until setSource is called.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Each call creates its own single-thread executor. shutdown right after submitting lets the
     * queued blur finish, and then the thread ends. The view can detach while blurring, so
     * attached is tested before posting and again inside the posted runnable. If blur throws, the
     * exception is dropped and the background keeps its old image.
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

    /**
     * The click is logged before the checks, so it is counted even when nothing is launched. The
     * activity is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK. A
     * failure to start is ignored.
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
    }

    /**
     * Puts half the free space below the install container above the preview. Example: height 1600
     * and container bottom 1200 give a top margin of 200. If the container overflows, say height
     * 1000 and bottom 1200, top is -100. The scroll view then scrolls 200 pixels down and the
     * margin becomes 0.
     */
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
     * Only halts the animation. Unlike stopPreview, it does not reset the preview, so
     * restartPreview carries on from the current state.
     */
    public void pausePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.stopAnimation();
        }
    }

    public void stopPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.stopAnimation();
            keyboardPreview.reset();
        }
    }

    /**
     * The ViewStub is inflated only once, because later calls see keyboardPreview already set. If
     * it is called after the first layout, startPreview has already skipped prepare, and
     * restartPreview only starts the animation.
     */
    public void inflatePreview() {
        if (keyboardPreview == null) {
            ViewStub viewStub = findViewById(R.id.theme_preview);
            keyboardPreview = new KeyboardPreview(viewStub.inflate());
        }
    }

    /**
     * The preview is prepared before the margin is measured and animated only afterwards. Every
     * keyboardPreview step is skipped when inflatePreview has not run.
     */
    public void startPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.prepare();
        }
        updatePreviewMargin();
        if (null != keyboardPreview) {
            keyboardPreview.startAnimation();
        }
    }

    public void resumePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.onResume();
        }
    }

    public void hidePreview() {
        if (null != keyboardPreview) {
            keyboardPreview.onPause();
        }
    }

    public void restartPreview() {
        if (null != keyboardPreview) {
            keyboardPreview.startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * The preview is released, but the reference is kept. After reattaching, inflatePreview
     * therefore does not inflate it again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (null != keyboardPreview) {
            keyboardPreview.stopAnimation();
            keyboardPreview.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Every child reference is filled here, once, from the inflated layout. The null-checking
        // setters only tolerate ids that the layout lacks.
        super.onFinishInflate();
        blurBackground = findViewById(R.id.iv_bg_blur);
        descriptionView = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);

        previewLayout = findViewById(R.id.rlPreview);

        iconView = findViewById(R.id.ic_icon);

        ctaView = findViewById(R.id.ctaBtn);

        // Giving blockView a listener makes it clickable, so it takes taps that would otherwise
        // reach the views underneath.
        findViewById(R.id.blockView).setOnClickListener(v -> {

        });

        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(this::onWallpaperClick);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // laidOut is set after startPreview, so the flag is only set once the first start has run.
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

    /**
     * A null or empty string leaves both the text and the visibility unchanged.
     */
    public void setInstallDescription(CharSequence string) {
        if (null != descriptionView && !TextUtils.isEmpty(string)) {
                descriptionView.setText(string);
                descriptionView.setVisibility(VISIBLE);
        }
    }

    /**
     * Both callbacks return false, so Glide still puts the bitmap into keyboardScreenshot itself.
     * The blurred copy is made only while the view is attached.
     */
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

    /**
     * Works the same way as the URL version, but loads a drawable resource id.
     */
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

    /**
     * A null listener is ignored, which keeps whatever listener the install button already had.
     */
    public void setOnInstallListener(View.OnClickListener listener) {
        if (null == listener) {
            return;
        }

        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    public void setSource(String s) {
        source = s;
    }

    /**
     * Pads the icon evenly by the dimension's value, then has Glide load the image from the icon
     * string.
     */
    public void setLogo(String icon) {
        int pad = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        iconView.setPadding(pad, pad, pad, pad);
        Glide.with(getContext()).load(icon).into(iconView);
    }

    public void setCta(String cta) {
        if (ctaView != null) {
            ctaView.setText(cta);
        }
    }
}
