/*
 * Draws a line chart of five points spaced a fifth of the view width apart, with the minimum and
 * maximum of the value window labelled at the right edge, and animates each new reading in a fixed
 * cycle. On the first draw a sweep reveals the chart from left to right. When it ends, onDraw
 * posts a message that starts the scroll, which slides every point left by one slot and appends
 * the point queued by setTargetValue. The clip animation then uncovers that new segment, and the
 * vertical shift moves all points into the new value range before flagging the next scroll, so the
 * loop repeats while running is true. The animators change point_list in place, using base_points
 * as the snapshot each frame offsets from, and the end listeners reset or re-snapshot that state
 * before the next step starts.
 */
package com.king.cpu.monitor.chart;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.king.cpu.monitor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChartView extends View {

  /**
   * Read only by setAnim; setPercentage keeps it within 0..1.
   */
  private float percentage;
  /**
   * minValue and maxValue form the value window mapped by valueToY; every change moves both
   * together, so they always stay five apart.
   */
  private int minValue = 35;
  private Path path = new Path();

  /**
   * Set when a sweep or a vertical shift ends; onDraw then posts the scroll-start message, and the
   * handler clears it again so only one scroll starts.
   */
  private boolean readyToScroll = false;

  /**
   * clipRightActive hides the newest segment during the clip animation; clipLeftActive hides
   * everything right of clipLeft until the first sweep ends.
   */
  private boolean clipRightActive = false;
  private boolean clipLeftActive = true;

  /**
   * True at first and after ValuAnimatorDestroy; the next onDraw uses it to post the sweep-start
   * message once.
   */
  private boolean needsLabelRedraw = true;
  /**
   * Left edge of the area cleared during the sweep; it grows from 0 towards the right edge of the
   * last dot.
   */
  private float clipLeft = 0;

  private ValueAnimator scrollAnimator;
  private ValueAnimator shiftAnimator;

  private ValueAnimator clipAnimator;
  private ValueAnimator sweepAnimator;
  // holds the pending point to append on the next scroll
  private LinkedList<PointF> pending_points = new LinkedList<PointF>();
  /**
   * Holds the pixel positions drawn by onDraw; the animators change these PointF objects in place
   * on every frame.
   */
  private List<PointF> point_list = Collections.synchronizedList(new LinkedList<PointF>());

  // copy of point_list that the animations offset from
  private ArrayList<PointF> base_points;
  /**
   * Lets onDraw start the sweep and scroll animators through the message queue rather than during
   * the draw pass.
   */
  private Handler chart_handler = new ChartHandler();

  // number of range steps the chart has to shift vertically; the sign gives the direction
  private int scrollSteps = 0;

  private boolean is_fahrenhiet = false;

  private boolean running = false;
  /**
   * Width used for x positions: the display width at first, then the view width once onSizeChanged
   * has run.
   */
  private int display_pixel;
  private float endRadius = 26;
  private float highlightRadius = 18;
  /**
   * Distance from the last dot's centre to the right edge of every cleared area, so the whole end
   * dot is covered.
   */
  private float dotSpacing;
  private float dotRadius;

  /**
   * Offset from the three-fifths mark to the left edge of the area hidden by the clip animation;
   * reset to 5 when that animation ends.
   */
  private float clipOffset = 5;
  /**
   * Values printed by drawLabels. They are copied from maxValue and minValue only when the
   * vertical shift runs, so after setTargetValue moves the range the labels change only once the
   * shift starts.
   */
  private int maxLabelValue = 40;
  private int minLabelValue = 35;

  private int maxValue = 40;

  /**
   * Equals the view height once onSizeChanged has run, and is zero before that.
   */
  private int chartHeight;
  private int viewHeight;
  private int offsetY;
  private Paint mPaint;

  int largeTextSize;
  int smallTextSize;
  int unitCircleRadius;
  int bigLabelXOffset;
  int labelXOffset;
  int circleXOffset;
  int unitXOffset;
  int thinStrokeWidth;
  int strokeWidth;
  int circleYOffsetTop;
  int circleYOffsetBottom;
  Paint fallPaint;
  Paint risePaint;
  Paint dotPaint;
  Paint linePaint;
  Paint fillPaint;
  Context mContext = null;

  public ChartView(Context context) {
    super(context);
    this.mContext = context;
    initChart();
  }

  public ChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    initChart();
  }

  /**
   * Maps a value into the band between one fifth and four fifths of chartHeight, with higher
   * values nearer the top. The pixels per unit come from integer division: chartHeight 500 gives
   * (500 - 200) / 5 = 60, so minValue 35 maps to 400 and maxValue 40 maps to 100. Before
   * onSizeChanged chartHeight is zero, so every value maps to 0.
   */
  private float valueToY(float value) {
    return chartHeight - (chartHeight / 5) - ((chartHeight - (chartHeight / 5 * 2)) / (maxValue - minValue)) * (value - minValue);
  }

  /**
   * Parses to a colour with zero alpha, used for the PorterDuff CLEAR fills in onDraw.
   */
  String transparent = "#00000000";

  /**
   * Builds new PointF objects instead of copying references, because the animators call set on
   * point_list's points; shared objects would move the base positions along with each frame and
   * the offsets would pile up. An empty list gives an empty copy.
   */
  private ArrayList<PointF> getPointsList(List<PointF> pointsList) {
    ArrayList<PointF> dup = new ArrayList<PointF>();

    if (pointsList.size() > 0) {
      for (int i = 0; i < pointsList.size(); i++) {
        PointF point = pointsList.get(i);
        dup.add(new PointF(point.x, point.y));
      }
    }
    return dup;
  }

  /**
   * Builds a closed shape from the bottom left corner up to the first point, along every point,
   * and down to the bottom under the last one, then fills it with a faint vertical white gradient.
   * point_list must not be empty here.
   */
  private void drawFillGradient(Canvas canvas) {
    Path filledPath = new Path();

    filledPath.moveTo(0, chartHeight);
    float startX1 = point_list.get(0).x;
    float startY1 = point_list.get(0).y;
    filledPath.lineTo(startX1, startY1);

    int firstIndex = 0;
    int index = 0;

    // hook up the paths
    for (int i = firstIndex + 1; i < point_list.size(); i++) {
      PointF point = point_list.get(i);
      float endX = point.x;
      float endY = point.y;
      filledPath.lineTo(endX, endY);
      index++;
    }
    // The loop runs size minus one times, so index now points at the last point.
    int lastIndex = index;
    filledPath.lineTo(point_list.get(lastIndex).x, chartHeight);
    filledPath.close();

    // Both colours are white with partial alpha, slightly stronger at the top than at the bottom.
    Shader mShader = new LinearGradient(0, 0, 0, chartHeight, 0x4CFFFFFF, 0x42FFFFFF,
            Shader.TileMode.CLAMP);

    fillPaint.setShader(mShader);
    canvas.drawPath(filledPath, fillPaint);
  }

  /**
   * Draws small dots on the inner points only, leaving out the first and the last, then a larger
   * white dot on the last point with a smaller coloured dot inside it.
   */
  private void drawPointDots(Canvas canvas) {

     // If reading the list fails, the method returns before drawing the end dot.
     try { for (int i = 1; i < point_list.size() - 1; i++) {
      canvas.drawCircle(point_list.get(i).x, point_list.get(i).y, dotRadius,
              dotPaint);
      }
     } catch (Exception e) {
       return;
     }

    // the selected value dot.
    canvas.drawCircle(point_list.get(point_list.size() - 1).x,
            point_list.get(point_list.size() - 1).y, endRadius, dotPaint);

    // A smaller y means a higher value on screen, so risePaint marks a last point that did not
    // fall. At least two points are needed here.
    if (point_list.get(point_list.size() - 1).y <= point_list
            .get(point_list.size() - 2).y) {
      canvas.drawCircle(point_list.get(point_list.size() - 1).x,
              point_list.get(point_list.size() - 1).y, highlightRadius, risePaint);
    } else {
      canvas.drawCircle(point_list.get(point_list.size() - 1).x,
              point_list.get(point_list.size() - 1).y, highlightRadius, fallPaint);
    }
  }

  /**
   * Draws one straight segment between each pair of neighbouring points; with fewer than two
   * points nothing is drawn.
   */
  private void drawPolyline(Canvas canvas) {
    int firstIndex = 0;

    float endX, endY;

    // hook up the paths
    for (int i = firstIndex + 1; i < point_list.size(); i++){
      endX = point_list.get(i).x;
      endY = point_list.get(i).y;

      canvas.drawLine(point_list.get(i-1).x, point_list.get(i-1).y, endX, endY, linePaint);
    }
  }

  /**
   * Draws the minimum label near three quarters of the height and the maximum near one sixth, each
   * followed by a small stroked circle and a unit letter, all placed by subtracting width-based
   * offsets from display_pixel.
   */
  private void drawLabels(Canvas canvas) {

    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setTextSize(largeTextSize);
    int currentV = -1;
    float circleY = 0;

    // In Fahrenheit mode the value is first passed through DigitProcess.RoundProcess; Celsius
    // values are printed as stored.
    if (is_fahrenhiet) {
      currentV = DigitProcess.RoundProcess(minLabelValue);
      // three-digit values need a larger offset
      if (currentV >= 100) {
        canvas.drawText(currentV + "", display_pixel - bigLabelXOffset, chartHeight - (chartHeight / 4),
                mPaint);
      } else {
        canvas.drawText(currentV + "", display_pixel - labelXOffset, chartHeight - (chartHeight / 4),
                mPaint);
      }
    } else {
      canvas.drawText(minLabelValue + "", display_pixel - labelXOffset,
              chartHeight - (chartHeight / 4), mPaint);
    }

    mPaint.setTextSize(smallTextSize);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(strokeWidth);

    // For width 1080 the circle is centred at 1080 - 49 = 1031 and the unit letter starts at 1080
    // - 34 = 1046, so the circle sits just left of the letter.
    circleY = chartHeight - chartHeight / 3 + circleYOffsetBottom;

    canvas.drawCircle(display_pixel - circleXOffset, circleY,
            unitCircleRadius, mPaint);

    mPaint.setStrokeWidth(thinStrokeWidth);

    mPaint.setTextSize(smallTextSize);
    mPaint.setStyle(Paint.Style.FILL);
    if (is_fahrenhiet) {
      canvas.drawText("F", display_pixel - unitXOffset,
              chartHeight - (chartHeight / 4), mPaint);
    } else {
      canvas.drawText("c", display_pixel - unitXOffset,
              chartHeight - (chartHeight / 4), mPaint);
    }

    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setTextSize(largeTextSize);

    if (is_fahrenhiet) {
      currentV = DigitProcess.RoundProcess(maxLabelValue);

      if (currentV >= 100) {
        canvas.drawText(currentV + "", display_pixel - bigLabelXOffset,
                chartHeight / 6, mPaint);
      } else {
        canvas.drawText(currentV + "", display_pixel - labelXOffset,
                chartHeight / 6, mPaint);
      }
    } else {
      canvas.drawText(maxLabelValue + "", display_pixel - labelXOffset,
              chartHeight / 6, mPaint);
    }
    mPaint.setTextSize(smallTextSize);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(strokeWidth);

    circleY = chartHeight / 7 - circleYOffsetTop;

    canvas.drawCircle(display_pixel - circleXOffset, circleY,
            unitCircleRadius, mPaint);

    mPaint.setStrokeWidth(thinStrokeWidth);

    mPaint.setTextSize(smallTextSize);
    mPaint.setStyle(Paint.Style.FILL);
    if (is_fahrenhiet) {
      canvas.drawText("F", display_pixel - unitXOffset,
              chartHeight / 6, mPaint);
    } else {
      canvas.drawText("c", display_pixel - unitXOffset, chartHeight / 6,
              mPaint);
    }
    mPaint.setStyle(Paint.Style.FILL);
  }


  /**
   * Moves clipLeft across the full chart span, four fifths of display_pixel plus dotSpacing, over
   * two seconds. It adds the change since the previous frame instead of setting the position, and
   * lastValue is an array so the anonymous listener can update it. Because the animation starts at
   * 0.1, the first frame already jumps by about a tenth of the span, for example 90 of 896 px at
   * width 1080.
   */
  private void initSweepAnimator() {
    final float[] lastValue = { 0 };

    sweepAnimator = ValueAnimator.ofFloat(0.1f, 1f);
    sweepAnimator.setInterpolator(new LinearInterpolator());
    sweepAnimator.setEvaluator(new FloatEvaluator());

    sweepAnimator.setDuration(2000);
    sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float elapsed = (float) valueAnimator.getAnimatedValue();
        float animatedValue = (display_pixel / 5 * 4 + dotSpacing) * elapsed;

        clipLeft += animatedValue - lastValue[0];
        lastValue[0] = animatedValue;
        if (elapsed != 0) {
          invalidate();
        } else {
          invalidate();
        }
      }
    });

    // Ending the sweep enables scrolling, which starts the scroll, clip and shift loop.
    sweepAnimator.addListener(new SweepEndListener());
  }


  /**
   * Runs for 500 ms after each scroll; its end listener starts the vertical shift.
   */
  private void initClipAnimator() {
    if (point_list.size() >= 0) {
      clipAnimator = ValueAnimator.ofFloat(0f, 1f);
      clipAnimator.setInterpolator(new LinearInterpolator());

      clipAnimator.setDuration(500);
      clipAnimator.addUpdateListener(new ClipUpdateListener());

      clipAnimator.addListener(new ClipEndListener());
    }
  }

  /**
   * Started by the handler and runs for 500 ms; its end listener appends the new point and starts
   * the clip animator.
   */
  private void initScrollAnimator() {
    clipRightActive = false;
    scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
    scrollAnimator.setInterpolator(new LinearInterpolator());
    scrollAnimator.setDuration(500);
    scrollAnimator.addUpdateListener(new ScrollUpdateListener());

    scrollAnimator.addListener(new ScrollEndListener());
  }

  /**
   * Runs for 500 ms after each clip; its end listener flags the next scroll.
   */
  private void initShiftAnimator() {
    shiftAnimator = ValueAnimator.ofFloat(0f, 1f);
    shiftAnimator.setInterpolator(new LinearInterpolator());
    shiftAnimator.setDuration(500);
    shiftAnimator.addUpdateListener(new ShiftVerticalUpdateListener());

    shiftAnimator.addListener(new ShiftVerticalEndListener());
  }

  private void setAnim(Canvas canvas) {
    PathMeasure mPathMeasure = new PathMeasure(path, false);

    float length = mPathMeasure.getLength();
    float[] dash = { 0, length };
    DashPathEffect effect = new DashPathEffect(dash, length - percentage * length);
    linePaint.setPathEffect(effect);

    canvas.drawPath(path, linePaint);
  }

  /**
   * Queues one point for the next scroll and returns the clamped value. It moves the min/max
   * window one unit per step until the value lies in (minValue, maxValue]. scrollSteps adds up the
   * net shift that ShiftVerticalUpdateListener later animates, and its end listener clears it. For
   * example, with a range of 35..40, a value of 42 sets the range to 37..42 and scrollSteps to 2.
   */
  public float setTargetValue(float value, boolean fahrenhiet) {
    // ensure a minimum value of 32
    float calcValue = value;
    // Values below 32 are raised to 32 before the range is adjusted, and the raised value is the
    // one returned.
    if (calcValue < 32) {
      calcValue = 32;
    }
    // Changes only how drawLabels prints the range; point positions use the value as given.
    is_fahrenhiet = fahrenhiet;

    // make sure that it is within range before setting, and adjust if
    // necessary.
    while (calcValue > maxValue) {
      maxValue += 1;
      minValue += 1;
      scrollSteps++;
    }
    while (calcValue <= minValue) {
      maxValue -= 1;
      minValue -= 1;
      scrollSteps--;
    }

    if (pending_points == null) {
      pending_points = new LinkedList<PointF>();
    }
    // Only the newest point is kept, so a second call before the next scroll replaces the first.
    pending_points.clear();
    // Placed at four fifths of the width, the slot of the rightmost point, with y taken from the
    // range just adjusted above.
    pending_points.add(new PointF(display_pixel / 5 * 4,
            valueToY(calcValue)));

    return calcValue;
  }

  /**
   * Resets the range to 35..40 and seeds five points, then derives every size from the display
   * width by integer division; for example width 1080 gives large text 49, small text 40, end
   * radius 25 and dot radius 16.
   */
  public void initChart() {
    // Own layer, so that clearing the unswept part leaves the grid and background below visible.
    setLayerType(LAYER_TYPE_HARDWARE, null);
    // running lets onDraw draw and lets the end listeners carry on the animation loop.
    running = true;
    is_fahrenhiet = false;

    // A first estimate only; onSizeChanged replaces it with the view width.
    display_pixel = getContext().getResources().getDisplayMetrics().widthPixels;

    if (point_list == null) {
      point_list = new LinkedList<PointF>();
    }
    maxValue = 40;
    minValue = 35;
    point_list.clear();
    // Seeded at x = 0, 1/5, 2/5, 3/5 and 4/5 of the width with fixed pixel y values that are not
    // passed through valueToY.
    point_list.add(new PointF(0, 210));
    point_list.add(new PointF(display_pixel / 5, 240));
    point_list.add(new PointF(display_pixel / 5 * 2, 265));
    point_list.add(new PointF(display_pixel / 5 * 3, 211));
    point_list.add(new PointF(display_pixel / 5 * 4, 230));

    // determine value for screen size here.
    highlightRadius = display_pixel / 67;
    endRadius = display_pixel / 42;
    dotRadius = display_pixel / 67;
    // dotSpacing is a dot radius plus about one more, for example 16 + 16 = 32 at width 1080.
    dotSpacing = dotRadius + (display_pixel / 66);

    largeTextSize = display_pixel / 22;
    smallTextSize = display_pixel / 27;
    unitCircleRadius = display_pixel / 120;
    bigLabelXOffset = display_pixel / 7;
    labelXOffset = display_pixel / 9;
    circleXOffset = largeTextSize;
    unitXOffset = display_pixel / 31;
    thinStrokeWidth = (display_pixel / 180);
    strokeWidth = display_pixel / 270;
    circleYOffsetTop = display_pixel / 72;
    circleYOffsetBottom = display_pixel / 54;

    // fallPaint highlights the last dot when it lies lower than the previous one
    fallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fallPaint.setColor(Color.parseColor("#2A99FF"));
    fallPaint.setStyle(Paint.Style.FILL);
    fallPaint.setStrokeWidth(display_pixel / 68);

    // risePaint highlights the last dot when it is not lower than the previous one
    risePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    risePaint.setColor(Color.parseColor("#F44336"));
    risePaint.setStyle(Paint.Style.FILL);
    risePaint.setStrokeWidth(display_pixel / 68);

    // for basic dots on the grid
    dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dotPaint.setColor(Color.WHITE);
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setStrokeWidth((display_pixel / 66));

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(Color.WHITE);
    linePaint.setStrokeJoin(Paint.Join.ROUND);
    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    linePaint.setStrokeWidth(display_pixel / 270);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setDither(true);
    fillPaint.setFilterBitmap(true);
    fillPaint.setStyle(Paint.Style.FILL);

    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setColor(getResources().getColor(R.color.white));
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setStrokeWidth(display_pixel / 180);
    mPaint.setTextSize(display_pixel / 22);

    // Must follow seeding point_list, because the animators index base_points against point_list.
    base_points = getPointsList(point_list);

    initSweepAnimator();

    initScrollAnimator();

    initClipAnimator();

    initShiftAnimator();
  }

  /**
   * Pauses only animators that are running. Animator pause and resume exist from API 19, so on
   * older versions this method and ValuAnimatorResume do nothing.
   */
  public void ValuAnimatorPause() {
    if (scrollAnimator != null && scrollAnimator.isRunning()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        scrollAnimator.pause();
      }
    }
    if (shiftAnimator != null && shiftAnimator.isRunning()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        shiftAnimator.pause();
      }
    }
    if (clipAnimator != null && clipAnimator.isRunning()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        clipAnimator.pause();
      }
    }
    if (sweepAnimator != null && sweepAnimator.isRunning()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        sweepAnimator.pause();
      }
    }
  }

  /**
   * Resumes only animators that are paused.
   */
  public void ValuAnimatorResume() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (scrollAnimator != null && scrollAnimator.isPaused()) {
        scrollAnimator.resume();
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (shiftAnimator != null && shiftAnimator.isPaused()) {
        shiftAnimator.resume();
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (clipAnimator != null && clipAnimator.isPaused()) {
        clipAnimator.resume();
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (sweepAnimator != null && sweepAnimator.isPaused()) {
        sweepAnimator.resume();
      }
    }
  }

  /**
   * Stops drawing and the loop. running is cleared before the cancels because cancel also delivers
   * onAnimationEnd, and the scroll and clip end listeners start the next animator only while
   * running is true.
   */
  public void ValuAnimatorDestroy() {
    running = false;
    if (scrollAnimator != null) {
      scrollAnimator.cancel();
    }
    if (shiftAnimator != null) {
      shiftAnimator.cancel();
    }
    if (clipAnimator != null) {
      clipAnimator.cancel();
    }
    if (sweepAnimator != null) {
      sweepAnimator.cancel();
    }
    // These resets come after the cancels because the sweep and shift end listeners, run by
    // cancel, set readyToScroll and clear clipLeftActive; once initChart sets running again, the
    // next draw starts a new sweep.
    readyToScroll = false;
    clipLeftActive = true;
    needsLabelRedraw = true;
    clipRightActive = false;
  }

  /**
   * Draws labels, line, fill and dots in that order, then erases the areas the current animation
   * should hide, and posts handler messages that start animators outside the draw pass.
   */
  @Override protected void onDraw(Canvas canvas) {
    if (running) {
      drawLabels(canvas);
      drawPolyline(canvas);
      drawFillGradient(canvas);
      drawPointDots(canvas);

      // Clearing with a transparent colour here hides the part of the chart that the sweep has not
      // yet reached.
      if (clipLeftActive) {
        // save and restore keep this clip limited to the clear alone.
        canvas.save();
        canvas.clipRect(clipLeft, 0.0f, display_pixel / 5 * 4 + dotSpacing,
                viewHeight);

        canvas.drawColor(Color.parseColor(transparent), PorterDuff.Mode.CLEAR);

        canvas.restore();
      }

      // Clears from just right of the three-fifths mark to past the last dot; as clipOffset grows
      // the cleared area narrows, uncovering the newest segment from left to right.
      if (clipRightActive) {
        canvas.clipRect(display_pixel / 5 * 3 + clipOffset, 0, display_pixel / 5 * 4 + dotSpacing, viewHeight);
        canvas.drawColor(Color.parseColor(transparent), PorterDuff.Mode.CLEAR);
      }

      if (needsLabelRedraw) {
        // starts the sweep animation
        chart_handler.removeMessages(4661);
        chart_handler.sendEmptyMessage(4661);
        needsLabelRedraw = false;
      }

      if (readyToScroll) {
        // starts the next scroll step
        chart_handler.removeMessages(4660);
        chart_handler.sendEmptyMessage(4660);
      }
    }
  }

  /**
   * The whole view height becomes chartHeight, and the width replaces the display width for all
   * later x positions; points already in the list keep their earlier positions.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    display_pixel = w;
    viewHeight = h;
    offsetY = 0;
    chartHeight = viewHeight;
  }

  /**
   * Throws IllegalArgumentException outside 0..1, otherwise stores the value and redraws.
   */
  public void setPercentage(float f) {
    if (f < 0.0f || f > 1.0f) {
      throw new IllegalArgumentException("setPercentage not between 0.0f and 1.0f");
    }
    this.percentage = f;
    invalidate();
  }

  /**
   * Starts animators from the message queue: 4661 starts the sweep and 4660 starts a scroll.
   */
  class ChartHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
        case 4661:
          sweepAnimator.start();
          break;
        case 4660:
          readyToScroll = false;
          // this controls the scrolling animation
          scrollAnimator.start();
          break;
      }
    }
  }


  /**
   * Slides every point left by up to one fifth of display_pixel from its snapshot in base_points,
   * keeping y. base_points and point_list must have the same size, which holds because base_points
   * is retaken whenever the list changes. Both radii shrink by 0.2 each frame, so the end dot
   * shrinks during the slide until the end listener restores them.
   */
  class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      float elapsed = (float) valueAnimator.getAnimatedValue();
      // For width 1080 the offset is 216 * elapsed, so at the end every point sits exactly one
      // slot further left.
      float animatedValue = display_pixel / 5 * elapsed;
      if (elapsed != 0) {
        endRadius -= .2;
        highlightRadius -= .2;
      } else {
        endRadius -= .2;
        highlightRadius -= .2;
      }

      for (int j = 0; j < base_points.size(); j++) {
        point_list.get(j).set(base_points.get(j).x - animatedValue,
                base_points.get(j).y);
      }

      invalidate();

    }
  }

  class ScrollEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {

      // remove items out of left bounds (hidden to the left)
      if (point_list != null) {
        // After a full scroll the first point sits at minus one fifth and is removed, while the
        // one that moved to x 0 is kept.
        while (point_list.size() > 0 && point_list.get(0).x < 0) {
          point_list.remove(0);
        }
      }

      // Keeps five points. A copy of the queued point is added, so its value is repeated on later
      // scrolls until setTargetValue replaces it. The queued point lies in the current range, so
      // the copy is moved back by the steps still to come, which the vertical shift then applies
      // to every point alike.
      if (point_list != null && point_list.size() < 5) {
        // use a random value when no pending point is available
        if (pending_points.size() <= 0) {
          // Random y between 100 and 400 pixels, not mapped through valueToY.
          point_list.add(new PointF((display_pixel / 5 * 4), (float) Math.random() * 300 + 100));
        } else {
          // For example, with 60 px per unit and scrollSteps 2 the copy sits 120 px above the
          // queued y, and the shift later moves it back down by 120.
          point_list.add(new PointF(pending_points.get(0).x,
                  pending_points.get(0).y - (valueToY(minValue) - valueToY(minValue + 1)) * scrollSteps));
        }
      }

      // The new snapshot must include the added point, since the clip and shift steps offset from
      // it.
      base_points = getPointsList(point_list);

      clipRightActive = false;
      // Restores the radii shrunk during the slide, using the same formulas as initChart.
      endRadius = display_pixel / 42;
      highlightRadius = display_pixel / 67;

      // continue with the clip animation, unless the chart was stopped
      if (running) {
        clipAnimator.start();
      }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
  }

  /**
   * Moves every point vertically by the pixel distance of scrollSteps value units, scaled by
   * animation progress, and publishes the current range to the labels. Positive steps move points
   * down and negative steps move them up. With zero steps it cancels at once, and since cancel
   * also delivers onAnimationEnd the loop goes straight on to the next scroll.
   */
  class ShiftVerticalUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      float animatedValue = (float) valueAnimator.getAnimatedValue();

      minLabelValue = minValue;
      maxLabelValue = maxValue;
      float reach = 0;
      // The step is positive because valueToY falls as the value rises, so reach is never negative
      // and the direction comes from the sign tests below.
      if (scrollSteps > 0) {
        // Shifts by one value unit of valueToY per step.
        reach = (valueToY(minValue) - valueToY(minValue + 1)) * scrollSteps;
      } else {
        reach = (valueToY(minValue) - valueToY(minValue + 1)) * Math.abs(scrollSteps);
      }

      reach *= animatedValue;

      for (int j = 0; j < base_points.size(); j++) {
        if (scrollSteps < 0) {
          point_list.get(j).set(base_points.get(j).x,
                  base_points.get(j).y - reach);

        } else if (scrollSteps > 0) {
          point_list.get(j).set(base_points.get(j).x,
                  base_points.get(j).y + reach);

        } else {
          shiftAnimator.cancel();
        }
      }

      invalidate();
    }
  }

  class ShiftVerticalEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * Clearing scrollSteps marks the queued shift as applied, and the new snapshot makes the next
     * scroll start from the shifted positions.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
      readyToScroll = true;

      scrollSteps = 0;
      base_points = getPointsList(point_list);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
  }

  /**
   * Ends the first reveal: the left clear stops, and the first scroll can begin on the next draw.
   */
  class SweepEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationEnd(Animator animator) {
      clipLeft = 0;
      readyToScroll = true;
      clipLeftActive = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
      System.out.println(animator.getDuration());
    }
  }


  /**
   * Widens the uncovered part by 5 px per frame, so how much is shown depends on the frame count;
   * for example, 30 frames in 500 ms uncover 150 px beyond the three-fifths mark.
   */
  class ClipUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      float elapsed = (float) valueAnimator.getAnimatedValue();
      clipOffset += 5;
      if (elapsed != 0) {
        clipRightActive = true;
        invalidate();
      } else {
        clipRightActive = true;
        invalidate();
      }
    }
  }

  class ClipEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * clipOffset is reset so the next clip starts hiding again from just right of the three-fifths
     * mark.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
      clipRightActive = false;
      clipOffset = 5;
      // Moves to the vertical shift, which closes the scroll, clip and shift loop, unless the chart
      // was stopped.
      if (running) {
        shiftAnimator.start();
      }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
  }
}
