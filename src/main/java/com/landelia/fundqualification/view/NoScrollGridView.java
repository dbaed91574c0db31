/*
 * A GridView that always measures its full content height, so inside a scrolling parent it shows
 * every row instead of scrolling itself.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView
{

	public NoScrollGridView(Context context)
	{
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int width, int height)
	{
		// MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, and AT_MOST
		// lets the grid grow to the height of all its rows.
		super.onMeasure(width, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST));
	}
}
