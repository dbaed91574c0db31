/*
 * Paints a card behind the layout's children: a filled rounded rectangle, then a dashed rounded
 * border along the same outline, both inset by the stroke width. Fill and border colors follow a
 * night-mode setting read once in the constructor. The rectangle and path are built on the first
 * draw and reused afterwards.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

public class AddMissionLayout
  extends RelativeLayout
{
  private Paint paint = new Paint();
  private Path path;
  private DashPathEffect dashEffect;
  private int strokeWidth;
  private RectF rect = null;
  private float cornerRadius;
  private int viewHeight = 0;
  private int viewWidth = 0;
  private boolean nightMode;
  
  public AddMissionLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Layer type 1 is the software layer.
    setLayerType(1, null);
    this.strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.tutorial_dot_line_width);
    this.cornerRadius = getContext().getResources().getDimension(R.dimen.item_mission_radius);
    // Dashes 9 dp long separated by 3 dp gaps, starting at phase 0.
    this.dashEffect = new DashPathEffect(new float[] { AppUtils.getInstance().dpToPx(9.0F), AppUtils.getInstance().dpToPx(3.0F) }, 0.0F);
    this.nightMode = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false);
    // Layouts skip onDraw by default; without this the card is never painted.
    setWillNotDraw(false);
  }
  
  public void onDraw(Canvas canvas)
  {
    // Size is captured only once, so a later resize keeps the old outline. For a 200 by 100 view
    // with a 2 px stroke, the rectangle is (2, 2, 198, 98).
    if (this.viewHeight == 0)
    {
      this.viewHeight = getHeight();
      this.viewWidth = getWidth();
      this.rect = new RectF(this.strokeWidth, this.strokeWidth, this.viewWidth - this.strokeWidth, this.viewHeight - this.strokeWidth);
      this.path = new Path();
      this.path.addRoundRect(this.rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }
    if (this.nightMode) {
      this.paint.setColor(ContextCompat.getColor(getContext(), R.color.bg_layout_night));
    } else {
      // -1 is opaque white.
      this.paint.setColor(-1);
    }
    this.paint.setStyle(Paint.Style.FILL);
    // The border below leaves its dash effect on the shared paint; the fill is drawn without it.
    this.paint.setPathEffect(null);
    this.paint.setAntiAlias(true);
    canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.paint);
    if (this.nightMode) {
      this.paint.setColor(ContextCompat.getColor(getContext(), R.color.home_dash_line_night));
    } else {
      this.paint.setColor(ContextCompat.getColor(getContext(), R.color.more_light_gray));
    }
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(this.strokeWidth);
    this.paint.setPathEffect(this.dashEffect);
    canvas.drawPath(this.path, this.paint);
    super.onDraw(canvas);
  }
}
