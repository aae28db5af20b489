package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can show a ripple: a circle that grows from a given point until it covers the
 * view, fading as it grows.
 */
public class RippleTextView extends TextView {
    private static final int RIPPLE_ALPHA = 0x80;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(Color.WHITE);
    }

    /** Starts a ripple at x, y in this view's coordinates, replacing one still showing. */
    public void showRipple(float x, float y) {
        clearRipple();
        rippleX = x;
        rippleY = y;
        float radius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        rippleAnimator = ValueAnimator.ofFloat(0f, radius);
        rippleAnimator.setDuration(600);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            ripplePaint.setAlpha((int) (RIPPLE_ALPHA * (1f - animation.getAnimatedFraction())));
            invalidate();
        });
        rippleAnimator.start();
    }

    public void clearRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        rippleRadius = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRadius > 0f) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
