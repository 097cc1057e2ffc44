// Stand-in for the circle-progress library's ArcProgress (not served): an open arc for progress 0-100 with the number inside.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;
    private static final float START_ANGLE = 135f;

    private int progress;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half_stroke = arcPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        rect.set(left + half_stroke, top + half_stroke, left + size - half_stroke, top + size - half_stroke);

        // Progress is scaled against a fixed 100 here, where ArcProgress has a settable max; for
        // example, progress 50 fills 135 of the 270 degrees.
        float finished_angle = ARC_ANGLE * progress / 100f;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, START_ANGLE + finished_angle, ARC_ANGLE - finished_angle, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, START_ANGLE, finished_angle, false, arcPaint);

        textPaint.setColor(finishedStrokeColor);
        textPaint.setTextSize(size / 4);
        float text_y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(progress), rect.centerX(), text_y, textPaint);
    }
}
