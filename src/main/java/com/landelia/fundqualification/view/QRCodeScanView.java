/*
 * Draws white corner brackets that mark a square scan frame. The frame is centered horizontally
 * and inset by one seventh of the screen's shorter side, and its top inset equals its left inset.
 * Its geometry is fixed on the first draw from the canvas size. Ending each draw with
 * postInvalidate schedules another draw, so the view redraws continuously.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.landelia.fundqualification.util.AppUtils;

public class QRCodeScanView extends View
{

	private Paint paint = new Paint();
	private PorterDuffXfermode overMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	private int frameSize = 0;
	private int frameLeft = 0;
	private int frameTop = 0;
	private int strokeWidth = 3;
	private int frameMargin;

	public QRCodeScanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public QRCodeScanView(Context context)
	{
		super(context);
		init();
		invalidate();
	}

	private void init()
	{
		frameMargin = AppUtils.getInstance().getScreenMin() / 7;
		strokeWidth = AppUtils.getInstance().dpToPx(2);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (canvasWidth == 0)
		{
			canvasWidth = canvas.getWidth();
			canvasHeight = canvas.getHeight();
			// The shift doubles the margin for both sides. With a shorter side of 700 (margin 100)
			// and a 700x1200 canvas, the size is min(1000, 500) = 500, and left and top are both
			// 100.
			frameSize = Math.min(canvasHeight - (frameMargin << 1), canvasWidth - (frameMargin << 1));
			frameLeft = (canvasWidth - frameSize) / 2;
			frameTop = frameLeft;
		}

		// Each bracket arm is 30dp long.
		int w = AppUtils.getInstance().dpToPx(30f);

		int g = frameLeft;
		int h = frameTop;
		int f = frameSize;
		paint.setColor(0xFFFFFFFF);
		paint.setXfermode(overMode);
		// Eight segments, two per corner, each running from the corner along one axis by w; the
		// array covers all four corners despite its name.
		float[] leftPoints = new float[] { g, h, g + w, h, g, h, g, h + w, g + f, h, g + f - w, h,
				g + f, h, g + f, h + w, g, h + f, g + w, h + f, g, h + f, g, h + f - w, g + f,
				h + f, g + f - w, h + f, g + f, h + f, g + f, h + f - w, };
		paint.setStrokeWidth(strokeWidth);
		canvas.drawLines(leftPoints, paint);
		// Each corner is listed twice, and drawing it as a point of stroke width fills the spot
		// where the two arms meet.
		float[] rightPoints = new float[] { g, h, g, h, g + f, h, g + f, h, g, h + f, g, h + f,
				g + f, h + f, g + f, h + f, };
		canvas.drawPoints(rightPoints, paint);

		// This requests the next frame, so drawing continues for as long as the view is shown.
		postInvalidate();
		super.onDraw(canvas);
	}
}
