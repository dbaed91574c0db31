/*
 * Tutorial overlay that fills the view with the tutorial layer color, then erases two areas of the
 * title bar so they stay visible: a circle over the photo and a rounded rectangle over the
 * right-hand button. Both holes are built in the constructor from dimension resources and the
 * smaller screen dimension. The height is taken on the first draw. Software layer type 1 lets the
 * DST_OUT paint clear pixels of the view's own layer.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

public class HomeTutorialView1
  extends View
{
  private Paint layerPaint = new Paint();
  private PorterDuffXfermode xfermode;
  private Path circlePath;
  private Path rectPath;
  private RectF cutoutRect = null;
  private int cornerRadius;
  private Rect fullRect = null;
  private int viewHeight = 0;
  private int viewWidth = 0;
  
  public HomeTutorialView1(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setLayerType(1, null);
    this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    this.viewWidth = AppUtils.getInstance().getScreenMin();
    // Circular cutout over the user's photo in the title bar
    this.circlePath = new Path();
    int photoPadding = context.getResources().getDimensionPixelSize(R.dimen.home_photo_padding);
    // With a 40 px photo width, 8 px padding and a 48 px title bar, the radius is 20 - 4 = 16. The
    // centre is (20, 24), vertically centred in the bar.
    int circleRadius = context.getResources().getDimensionPixelSize(R.dimen.home_photo_width) / 2 - photoPadding / 2;
    int circleTop = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height) / 2 - circleRadius;
    this.circlePath.addCircle(photoPadding / 2 + circleRadius, circleTop + circleRadius, circleRadius, Path.Direction.CW);
    // Rounded cutout over the button at the right end of the title bar
    this.rectPath = new Path();
    int titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    int horizontalInset = AppUtils.getInstance().dpToPx(6.0F);
    int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.title_button_width);
    int verticalInset = 2 * context.getResources().getDimensionPixelSize(R.dimen.tutorial_dot_line_distance);
    this.cornerRadius = AppUtils.getInstance().dpToPx(5.0F);
    // For width 1080, button width 120 and an 18 px inset, the rectangle spans x 978 to 1062. It
    // is trimmed top and bottom by twice the dot-line distance.
    this.cutoutRect = new RectF(this.viewWidth - buttonWidth + horizontalInset, verticalInset, this.viewWidth - horizontalInset, titleBarHeight - verticalInset);
    this.rectPath.addRoundRect(this.cutoutRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
  }
  
  public void onDraw(Canvas canvas)
  {
    if (this.viewHeight == 0)
    {
      this.viewHeight = getHeight();
      this.fullRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
    }
    // Reset every frame, because the paint keeps DST_OUT from the previous draw. Left in place, it
    // would make the background rectangle erase itself.
    this.layerPaint.setXfermode(null);
    this.layerPaint.setColor(ContextCompat.getColor(getContext(), R.color.tutorial_layer_color));
    canvas.drawRect(this.fullRect, this.layerPaint);
    this.layerPaint.setXfermode(this.xfermode);
    this.layerPaint.setAntiAlias(true);
    this.layerPaint.setStyle(Paint.Style.FILL);
    canvas.drawPath(this.circlePath, this.layerPaint);
    canvas.drawPath(this.rectPath, this.layerPaint);
    super.onDraw(canvas);
  }
}
