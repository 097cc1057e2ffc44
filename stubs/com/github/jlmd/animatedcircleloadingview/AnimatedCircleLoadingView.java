// Stand-in for the AnimatedCircleLoadingView library (not served): a circle drawn to a percent, with the number inside.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {

    private boolean determinate;
    private int percent;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public AnimatedCircleLoadingView(Context context) {
        this(context, null);
    }

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void startDeterminate() {
        determinate = true;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void resetLoading() {
        percent = 0;
        invalidate();
    }

    /**
     * Each redraw here gives a static grey ring and a green arc with no animation, unlike the
     * library, whose circle animates while loading.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half_stroke = circlePaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        rect.set(left + half_stroke, top + half_stroke, left + size - half_stroke, top + size - half_stroke);

        circlePaint.setColor(Color.LTGRAY);
        canvas.drawOval(rect, circlePaint);
        if (!determinate) {
            return;
        }
        circlePaint.setColor(Color.GREEN);
        canvas.drawArc(rect, -90, 360f * percent / 100f, false, circlePaint);

        textPaint.setTextSize(size / 4);
        float text_y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", rect.centerX(), text_y, textPaint);
    }
}
