package com.bralerix.plugin.keyboard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Animates the keyboard preview: the preview's text is typed into it a letter at a time on the
 * main looper, and typed again from the start once it is whole.
 */
public class KeyboardPreview {
    private static final long LETTER_DELAY_MS = 150;

    private final TextView textView;
    private final CharSequence text;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int typed;
    private boolean running;
    private boolean paused;

    private final Runnable typeLetter = new Runnable() {
        @Override
        public void run() {
            typed = typed < text.length() ? typed + 1 : 0;
            textView.setText(text.subSequence(0, typed));
            handler.postDelayed(this, LETTER_DELAY_MS);
        }
    };

    /**
     * @param view the view inflated from the preview's ViewStub: a TextView holding the text to
     *             type
     */
    public KeyboardPreview(View view) {
        textView = (TextView) view;
        text = textView.getText();
        reset();
    }

    /** Typing starts again from an empty preview. */
    public void prepare() {
        reset();
    }

    public void startAnimation() {
        handler.removeCallbacks(typeLetter);
        handler.postDelayed(typeLetter, LETTER_DELAY_MS);
        running = true;
    }

    public void stopAnimation() {
        handler.removeCallbacks(typeLetter);
        running = false;
    }

    public void reset() {
        typed = 0;
        textView.setText("");
    }

    /** Holds the typing where it is; onResume goes on from there if it was running. */
    public void onPause() {
        paused = running;
        stopAnimation();
    }

    public void onResume() {
        if (paused) {
            paused = false;
            startAnimation();
        }
    }

    public void release() {
        stopAnimation();
        paused = false;
    }
}
