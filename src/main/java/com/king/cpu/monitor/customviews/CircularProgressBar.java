/*
 * Both setters store their value and call invalidate, so onDraw repaints with the new fraction;
 * setProgress also reports the change to an optional listener, while setMax does not. Stroke width
 * and ring size are recomputed on every draw from the current view size, so the ring scales with
 * its layout.
 */
package com.king.cpu.monitor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.king.cpu.monitor.R;

/**
 * A ring drawn to progress / max, starting at the top and going clockwise.
 */
public class CircularProgressBar extends View {

    private int mMax = 100;
    private int mProgress;
    private Paint mBackgroundPaint, mProgressPaint;
    private RectF mOval = new RectF();
    private OnProgressChangeListener mListener;

    public interface OnProgressChangeListener {
        void onChange(int current, int max, float progress);
    }

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(getResources().getColor(R.color.arc_unfinish_color));
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(getResources().getColor(R.color.arc_finish_color));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            // The listener gets the fraction as a float, for example 30 of 120 gives 0.25; the
            // cast avoids integer division, which would give 0.
            mListener.onChange(mProgress, mMax, (float) mProgress / mMax);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side, centred, with a stroke one twelfth of that side.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        mBackgroundPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the thick line inside the view. For a 240 by 300
        // view: size 240, stroke 20, left 10, top 40, oval from (10, 40) to (230, 260).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mOval, 0, 360, false, mBackgroundPaint);
        // The track is a full circle under the progress arc, whose sweep is 360 * progress / max,
        // so 25 of 100 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
