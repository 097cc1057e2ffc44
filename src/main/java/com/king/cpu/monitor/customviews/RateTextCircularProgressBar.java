/*
 * Stacks a CircularProgressBar and a centred TextView in one FrameLayout so that a percentage
 * label sits over the ring. The wrapper registers itself as the bar's progress listener, so each
 * progress change rewrites the label. setMax and setProgress pass straight through to the bar,
 * while the text setters style or overwrite the label directly.
 */
package com.king.cpu.monitor.customviews;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.king.cpu.monitor.R;

public class RateTextCircularProgressBar extends FrameLayout implements CircularProgressBar.OnProgressChangeListener {

    private CircularProgressBar mCircularProgressBar;
    private TextView mRateText;
    Context mContext;

    public RateTextCircularProgressBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * The bar is added before the label, and a FrameLayout draws children in the order they were
     * added, so the text paints on top of the ring. Both children share one MATCH_PARENT, centred
     * LayoutParams object.
     */
    private void init() {
        mCircularProgressBar = new CircularProgressBar(getContext());
        addView(mCircularProgressBar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mCircularProgressBar.setLayoutParams(layoutParams);

        mRateText=new TextView(getContext());
        addView(mRateText);
        mRateText.setLayoutParams(layoutParams);
        mRateText.setGravity(Gravity.CENTER);
        mRateText.setTextColor(mContext.getResources().getColor(R.color.white));
        // The single-argument setTextSize takes scaled pixels, so the default label size is 25sp.
        mRateText.setTextSize(25);
        mCircularProgressBar.setOnProgressChangeListener(this);
    }

    public void setMax(int max) {
        mCircularProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mCircularProgressBar.setProgress(progress);
    }

    public CircularProgressBar getCircularProgressBar() {
        return mCircularProgressBar;
    }

    public void setTextSize(float size)
    {
        mRateText.setTextSize(size);
    }

    public void setTextColor(@ColorInt int color)
    {
        mRateText.setTextColor(color);
    }

    /**
     * Appends a space and a percent sign, so setText("45") shows "45 %". The next onChange call
     * replaces this text.
     */
    public void setText(String str)
    {
        mRateText.setText(str+" %");
    }

    @Override
    public void onChange(int current, int max,float progress) {
        // progress is taken as a fraction, so 0.456 shows "45%"; the cast truncates rather than
        // rounds.
        mRateText.setText((int)(progress*100)+"%");
    }
}
