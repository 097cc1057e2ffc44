// Stand-in for the BeerProgressView library (not served): a view filled from the bottom to its progress (0-100), with bubbles.
package uk.co.barbuzz.beerprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BeerProgressView extends View {

    // Bubble centres as fractions of the width (x) and the height from the top (y).
    private static final float[][] BUBBLES = {
            {0.20f, 0.90f}, {0.45f, 0.75f}, {0.70f, 0.85f}, {0.30f, 0.60f},
            {0.80f, 0.65f}, {0.55f, 0.45f}, {0.15f, 0.35f}, {0.65f, 0.20f}
    };

    private int beerProgress;
    private int beerColor = Color.YELLOW;
    private int bubbleColor = Color.WHITE;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BeerProgressView(Context context) {
        super(context);
    }

    /**
     * Layout attributes go only to View; unlike the library, which takes beer progress and colours
     * from XML, this stub reads none of them.
     */
    public BeerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeerProgress(int beerProgress) {
        this.beerProgress = beerProgress;
        invalidate();
    }

    public void setBeerColor(int beerColor) {
        this.beerColor = beerColor;
        invalidate();
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float level = height * (100 - beerProgress) / 100f;

        paint.setColor(beerColor);
        canvas.drawRect(0, level, width, height, paint);

        paint.setColor(bubbleColor);
        float radius = Math.min(width, height) / 30f;
        for (float[] bubble : BUBBLES) {
            float y = height * bubble[1];
            if (y - radius > level) {
                canvas.drawCircle(width * bubble[0], y, radius, paint);
            }
        }
    }
}
