/*
 * Progress runs from 0 to 100 and is drawn as an arc clockwise from the top, 3.6 degrees per unit,
 * over a light full circle. setProgress enters manual mode on its first call. playToSuccess and
 * playToError leave manual mode and animate the arc to 100 in 300 ms before reporting the outcome,
 * while abortDownload returns to idle at 0. The listener must be set before any of these run,
 * since each calls it without a null check.
 */
package com.jalvono.cloud.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: an arc for the progress, coloured by the state (idle, in progress,
 * success, error); success and error fill the circle in a short animation.
 */
public class DownloadProgressBar extends View {

    public interface OnProgressUpdateListener {
        void onProgressUpdate(float currentPlayTime);
        void onManualProgressStarted();
        void onManualProgressEnded();
        void onAnimationStarted();
        void onAnimationEnded();
        void onAnimationSuccess();
        void onAnimationError();
    }

    /**
     * Colours are ARGB, fully opaque: grey for idle, blue for progress, green for success, red for
     * error.
     */
    private static final int IDLE = 0xFF9E9E9E, PROGRESS = 0xFF1E88E5, SUCCESS = 0xFF43A047, ERROR = 0xFFE53935;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mColor = IDLE;
    private float mProgress;
    /**
     * True from the start of manual progress until a finish or an abort; endManual checks it so
     * onManualProgressEnded fires once per run.
     */
    private boolean mManual;
    private OnProgressUpdateListener mListener;

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 6 dp, converted to pixels with the screen density.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mListener = listener;
    }

    public void playManualProgressAnimation() {
        mManual = true;
        mColor = PROGRESS;
        mProgress = 0;
        mListener.onManualProgressStarted();
        invalidate();
    }

    public void setProgress(int progress) {
        if (!mManual) {
            playManualProgressAnimation();
        }
        mProgress = progress;
        // The listener gets a fraction, so a progress of 45 is reported as 0.45.
        mListener.onProgressUpdate(progress / 100f);
        invalidate();
    }

    public void playToSuccess() {
        finish(SUCCESS);
    }

    public void playToError() {
        finish(ERROR);
    }

    public void abortDownload() {
        endManual();
        mColor = IDLE;
        mProgress = 0;
        invalidate();
    }

    private void endManual() {
        if (mManual) {
            mManual = false;
            mListener.onManualProgressEnded();
        }
    }

    private void finish(final int color) {
        endManual();
        mColor = color;
        // The animation starts from the current value, so from 40 it runs 40 to 100 in 300 ms;
        // from 100 it only fires the callbacks.
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, 100).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mListener.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.onAnimationEnded();
                // The final colour captured by the listener picks the success or the error
                // callback.
                if (color == SUCCESS) {
                    mListener.onAnimationSuccess();
                } else {
                    mListener.onAnimationError();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps it
        // inside the view.
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(mColor);
        // Starting at -90 degrees puts zero at the top; a progress of 25 sweeps 90 degrees, a
        // quarter circle.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mPaint);
    }
}
