/*
 * A circular progress gauge made of a filled disc, a track arc with a gap at the bottom, and a
 * progress arc over the track that counts up one percent per frame. setProgress stores the target
 * in maxProgress. Each onDraw draws the current count and then increments it; while the count has
 * not passed the target, it updates the linked text, and the postInvalidate in updateText
 * schedules the next frame. onMeasure fixes the radius and arc bounds.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.StyleableIds;

public class CircleProgressBar
  extends View
{
  private RectF arcRect = new RectF();
  /**
   * -1 marks the gap angle as not yet computed.
   */
  private float gapAngle = -1.0F;
  private int fillColor;
  private Paint fillPaint;
  private int maxProgress = 0;
  private int maxValue = 100;
  private int progress = 0;
  private int progressColor = Color.GRAY;
  private int radius = 0;
  private float startAngle;
  private Paint strokePaint;
  private float strokeWidth = 4.0F;
  private TextView textView;
  private float sweepAngle;
  private int trackColor;
  
  public CircleProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Reads indexes 1 to 4 of StyleableIds.ATTRS. A missing progress color defaults to -1
    // (white), and the track to Color.GRAY.
    TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.ATTRS, 0, 0);
    try
    {
      this.strokeWidth = attributes.getDimension(2, this.strokeWidth);
      this.fillColor = attributes.getInt(3, 0);
      this.progressColor = attributes.getInt(1, -1);
      this.trackColor = attributes.getInt(4, Color.GRAY);
    }
    catch (Exception e) {}finally
    {
      // Recycled in finally. A failed read is swallowed, and the defaults stay.
      attributes.recycle();
    }
    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.fillPaint.setColor(this.fillColor);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint.setStrokeWidth(this.strokeWidth);
    this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.strokePaint.setColor(Color.GRAY);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(this.strokeWidth);
  }
  
  private void updateText(String text)
  {
    if (this.textView != null) {
      this.textView.setText(text);
    }
    postInvalidate();
  }
  
  /**
   * Repeating the same target only refreshes the text, and only once the count has reached it. A
   * target below the current count restarts from 0: at 80, setProgress(50) counts 0 to 50, while
   * at 30, setProgress(60) continues from 30.
   */
  public final void setProgress(int target)
  {
    if (this.maxProgress == target)
    {
      if (this.progress >= this.maxProgress) {
        updateText(this.maxProgress + "%");
      }
      return;
    }
    if (this.progress > target) {
      this.progress = 0;
    }
    this.maxProgress = target;
    updateText(this.progress + "%");
    invalidate();
  }
  
  /**
   * Nothing is redrawn here; the colors take effect on the next draw.
   */
  public final void setColors(int progressColor, int trackColor)
  {
    this.progressColor = progressColor;
    this.trackColor = trackColor;
  }
  
  public final void setTextView(TextView textView)
  {
    this.textView = textView;
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    try
    {
      if (this.gapAngle == -1.0F)
      {
        // The arc leaves a gap at the bottom where the view is cut off by its layout height
        int height = getLayoutParams().height;
        int halfWidth = getLayoutParams().width / 2;
        // Needs exact pixel sizes in the layout params. For width 200 and height 180, (180 - 100)
        // / 100 = 0.8, and acos gives about 36.9 degrees. A 4 px stroke subtracts about 3.6 more,
        // so the gap is 33.3, the sweep 293.4 and the start 123.3 degrees clockwise from the
        // right, where 90 is the bottom.
        double angle = Math.acos((double)(height - halfWidth) / halfWidth);
        this.gapAngle = ((float)(180.0D * angle / 3.141592653589793D));
        float correction = (float)(this.strokeWidth / Math.tan(angle) / (halfWidth - 3.6D * this.strokeWidth) * 180.0D / 3.141592653589793D);
        this.gapAngle -= correction;
        this.sweepAngle = (360.0F - 2.0F * this.gapAngle);
        this.startAngle = (90.0F + this.gapAngle);
      }
      this.progress = Math.min(this.progress, this.maxProgress);
      // With a 293.4 degree sweep and progress 50 of 100, the progress arc spans 146.7 degrees.
      float progressSweep = this.sweepAngle * this.progress / this.maxValue;
      canvas.drawCircle(this.radius, this.radius, this.radius, this.fillPaint);
      this.strokePaint.setColor(this.trackColor);
      canvas.drawArc(this.arcRect, this.startAngle, this.sweepAngle, false, this.strokePaint);
      this.strokePaint.setColor(this.progressColor);
      canvas.drawArc(this.arcRect, this.startAngle, progressSweep, false, this.strokePaint);
      // Once the count passes the target, no text update is made and so no further redraw is
      // requested. The next draw clamps the count back to the target.
      this.progress += 1;
      if (this.progress <= this.maxProgress)
      {
        updateText(this.progress + "%");
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    // The larger dimension sets the radius and the square arc bounds. The bounds are inset by 0.8
    // stroke widths so the stroke stays inside them.
    int size = Math.max(width, height);
    this.radius = (size / 2);
    setMeasuredDimension(width, height);
    this.arcRect.set(0.8F * this.strokeWidth, 0.8F * this.strokeWidth, size - 0.8F * this.strokeWidth, size - 0.8F * this.strokeWidth);
  }
}
