/*
 * Draws a tinted overlay across the full screen width with one rounded-rectangle hole, so content
 * underneath shows only inside that shape. The hole is built once in the constructor from
 * dimension resources. The overlay rectangle is sized on the first draw that sees a non-zero
 * height. The software layer gives the view its own bitmap, so the DST_OUT erase clears only the
 * overlay this view has just painted.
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
import android.util.AttributeSet;
import android.view.View;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

public class HomeTutorialView2 extends View
{
	private Paint paint = new Paint();
	private Rect layerRect = null;
	private int viewHeight = 0;
	private float cornerRadius;
	private Path highlightPath;
	private int screenWidth = 0;
	private RectF highlightRect;
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	public HomeTutorialView2(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		screenWidth = AppUtils.getInstance().getScreenMin();
		cornerRadius = getContext().getResources().getDimension(R.dimen.item_mission_radius);

		// 生成圆角遮罩
		int margin = ctx.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		int step = ctx.getResources().getDimensionPixelSize(
				R.dimen.home_list_view_divider_height);
		int step1 = ctx.getResources().getDimensionPixelSize(R.dimen.item_mission_height);
		// The hole is inset by the divider height on the left, the right and below the title bar,
		// and is one item tall; with divider 10, title bar 50, item 80 and width 720 it spans (10,
		// 60) to (710, 140).
		highlightRect = new RectF(step, margin + step, screenWidth - step, margin + step1 + step);
		highlightPath = new Path();
		highlightPath.addRoundRect(highlightRect, cornerRadius, cornerRadius, Path.Direction.CW);
	}

	public void onDraw(Canvas canvas)
	{
		// Zero means not yet sized; if getHeight() still returns 0 the check repeats on the next
		// draw.
		if (viewHeight == 0)
		{
			viewHeight = getHeight();
			layerRect = new Rect(0, 0, screenWidth, viewHeight);
		}

		// The paint still holds DST_OUT from the previous frame, and without this reset the
		// overlay would erase itself instead of drawing.
		paint.setXfermode(null);
		paint.setColor(getContext().getResources().getColor(R.color.tutorial_layer_color));
		canvas.drawRect(layerRect, paint);
		paint.setXfermode(clearMode);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// An opaque fill in DST_OUT mode removes the overlay inside the path and leaves a
		// transparent window.
		canvas.drawPath(highlightPath, paint);

		super.onDraw(canvas);
	}
}
