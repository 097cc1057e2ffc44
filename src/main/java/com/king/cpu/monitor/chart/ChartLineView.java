/*
 * Draws a background grid for a chart, sized by onSizeChanged and painted in onDraw. Dashed
 * near-opaque white horizontal lines mark each fifth of the height, and faint white vertical lines
 * mark each fifth of the width.
 */
package com.king.cpu.monitor.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ChartLineView extends View{
	Context mContext;

	Paint gridPaint, linePaint;
	/**
	 * The width starts at the screen width and the height at 200 px, and both are replaced by the
	 * view's real size once onSizeChanged runs.
	 */
	int chartWidth, chartHeight;
	/**
	 * chartBottom stays 0 until onSizeChanged runs, so any grid drawn before then puts every
	 * horizontal line at y 0.
	 */
	int chartTop, chartBottom;

	

	public ChartLineView(Context context) {
		this(context, null);
	}



	public ChartLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 230 keeps the dashed lines nearly opaque, while the vertical lines use alpha 51,
		// about one fifth opacity.
		gridPaint.setColor(Color.argb(230, 255, 255, 255));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.argb(51, 255, 255, 255));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);

		chartWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		chartHeight = 200;
	}

	

	private void drawGrid(Canvas canvas) {
		// Dashes are 5 px long with 15 px gaps, starting 1 px into the pattern.
		gridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 15 }, 1));
		// One Path is reused, so each moveTo/lineTo adds a segment and every drawPath redraws the
		// earlier segments too; the first drawPath draws nothing because the path is still empty.
		Path path = new Path();

		canvas.drawPath(path, gridPaint);

		// The height is divided before it is multiplied, so with h = 203 this gives 203 / 5 = 40,
		// then 40 × 4 = 160 rather than 162.
		path.moveTo(0, chartBottom / 5 * 4);
		path.lineTo(chartWidth, chartBottom / 5 * 4);
		canvas.drawPath(path, gridPaint);

		path.moveTo(0, chartBottom / 5 * 3);
		path.lineTo(chartWidth, chartBottom / 5 * 3);
		canvas.drawPath(path, gridPaint);

		path.moveTo(0, chartBottom / 5 * 2);
		path.lineTo(chartWidth, chartBottom / 5 * 2);
		canvas.drawPath(path, gridPaint);

		path.moveTo(0, chartBottom / 5);
		path.lineTo(chartWidth, chartBottom / 5);
		canvas.drawPath(path, gridPaint);

		// Vertical lines run from the bottom up to one fifth of the height; with w = 1083, 1083 /
		// 5 = 216, so the last line lands at 1080, 3 px inside the right edge.
		canvas.drawLine(chartWidth / 5, chartBottom, chartWidth / 5, chartBottom
				/ 5, linePaint);
		canvas.drawLine(chartWidth / 5 * 2, chartBottom, chartWidth / 5 * 2,
				chartBottom / 5, linePaint);
		canvas.drawLine(chartWidth / 5 * 3, chartBottom, chartWidth / 5 * 3,
				chartBottom / 5, linePaint);
		canvas.drawLine(chartWidth / 5 * 4, chartBottom, chartWidth / 5 * 4,
				chartBottom / 5, linePaint);
		canvas.drawLine(chartWidth / 5 * 5, chartBottom, chartWidth / 5 * 5,
				chartBottom / 5, linePaint);
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawGrid(canvas);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		chartWidth = w;
		chartHeight = h;
		chartTop = 0;
		// Top is 0 and bottom is the height, matching canvas y values that grow downward.
		chartBottom = h;

	}

}
