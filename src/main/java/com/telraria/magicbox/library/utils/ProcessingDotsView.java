/*
 * Animates the text through one, two and three dots with a Runnable that re-posts itself every 400
 * ms. startAnimation and clearAnimation set the stop flag. Detaching from the window removes the
 * pending step, and reattaching resumes it only while not stopped.
 */
package com.telraria.magicbox.library.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Dots that cycle from one to three while a book is extracted or finalised.
 */
public class ProcessingDotsView extends AppCompatTextView {

    private static final long STEP_MS = 400;
    private boolean stop = true;
    private int dots;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 0→1, 1→2, 2→3, 3→1. After startAnimation resets dots to 0, the first text
            // shown is a single dot.
            dots = dots % 3 + 1;
            setText("...".substring(0, dots));
            postDelayed(this, STEP_MS);
        }
    };

    public ProcessingDotsView(Context context) {
        super(context);
    }

    public ProcessingDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the dots again from one.
     */
    public void startAnimation() {
        stop = false;
        dots = 0;
        // Any queued step is removed first, so calling start twice does not run two loops at
        // double speed.
        removeCallbacks(step);
        post(step);
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stop = true;
        removeCallbacks(step);
        // Empties the text so no dots remain once stopped.
        setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only an animation that was not stopped. The removal guards against a step still
        // being queued.
        if (!stop) {
            removeCallbacks(step);
            post(step);
        }
    }
}
