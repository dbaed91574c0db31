/*
 * Draws a tinted tutorial overlay with two rounded holes cut into the bottom bar area, one over
 * the leftmost quarter of the screen width and one over the rightmost quarter. Widths and insets
 * are fixed in the constructor. The hole shapes depend on the view height, so they are built on
 * the first draw that sees a non-zero height and reused after that. The software layer lets the
 * DST_OUT fill erase only this view's own overlay pixels.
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

public class MissionMapTutorialView1 extends View
{
    private Paint paint = new Paint();
    private Rect layerRect = null;
    private int viewHeight = 0;
    private int screenWidth = 0;
    private RectF leftHoleRect = null;
    private RectF rightHoleRect = null;
    private Path leftHolePath;
    private Path rightHolePath;
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private int cornerRadius;
    /**
     * A quarter of the screen's shorter side, using integer division.
     */
    private int columnWidth;
    private int horizontalInset;
    private int holeTop;
    private int holeBottom;
    private int bottomBarHeight;
    public MissionMapTutorialView1(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 计算步骤遮罩位置
        screenWidth = AppUtils.getInstance().getScreenMin();
        cornerRadius = AppUtils.getInstance().dpToPx(5.0F);
        columnWidth = screenWidth / 4;
        horizontalInset = AppUtils.getInstance().dpToPx(20.0F);
        bottomBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.mission_map_bottom_height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Zero means not yet sized; while getHeight() returns 0 this block runs again on the next
        // draw.
        if (viewHeight == 0)
        {
            viewHeight = getHeight();
            holeTop = viewHeight - bottomBarHeight;
            holeBottom = viewHeight;

            leftHolePath = new Path();
            // The left hole spans the first column minus the inset on each side. With width 720
            // (column 180) and a 40 px inset it runs from x 40 to 140; with width 721 the leftover
            // first column is 181, so it ends at 141.
            leftHoleRect = new RectF(horizontalInset, holeTop,
                    screenWidth - (columnWidth * 3) - horizontalInset, holeBottom);
            leftHolePath.addRoundRect(leftHoleRect, cornerRadius, cornerRadius, Path.Direction.CW);
            rightHolePath = new Path();
            // The right hole mirrors the left one over the last column; with width 720 and a 40 px
            // inset it runs from x 580 to 680.
            rightHoleRect = new RectF(screenWidth - columnWidth + horizontalInset, holeTop,
                    screenWidth - horizontalInset, holeBottom);
            rightHolePath.addRoundRect(rightHoleRect, cornerRadius, cornerRadius, Path.Direction.CW);
            layerRect = new Rect(0, 0, screenWidth, viewHeight);
        }

        // DST_OUT carries over from the previous frame and must be cleared, or the overlay would
        // erase instead of paint.
        paint.setXfermode(null);
        paint.setColor(getContext().getResources().getColor(R.color.tutorial_layer_color));
        canvas.drawRect(layerRect, paint); // Draw the overlay layer

        paint.setXfermode(clearMode);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(leftHolePath, paint);
        canvas.drawPath(rightHolePath, paint);
        super.onDraw(canvas);
    }
}
