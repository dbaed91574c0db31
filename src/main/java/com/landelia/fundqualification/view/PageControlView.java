/*
 * Shows page indicator dots as plain child views, with the current page green and the others gray.
 * setPageCount adds or removes dots and resets the selection to the first page. setCurrentPage
 * moves the green mark, using currentIndex to repaint the old dot gray. Each dot is 6dp square
 * with 8dp side margins.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

public class PageControlView extends LinearLayout
{
	private LinearLayout.LayoutParams dotParams; // dot大小
	private int currentIndex = 0;

	private int pageCount = 0;

	public PageControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int size = AppUtils.getInstance().dpToPx(6f);
		int margin = AppUtils.getInstance().dpToPx(8f);
		dotParams = new LinearLayout.LayoutParams(size, size);
		dotParams.setMargins(margin, 0, margin, 0);
	}

	public final void setPageCount(int count)
	{
		int index;
		// Adds gray dots up to count and selects the first.
		if (count > this.pageCount)
		{
			// New dots are appended after the existing ones. Growing from 2 to 5 adds children 2,
			// 3 and 4.
			for (index = this.pageCount; index < count; index++)
			{
				View view = new View(getContext());
				view.setBackgroundResource(R.drawable.shape_round_gray);
				addView(view, dotParams);
			}

			// The count must be updated before setCurrentPage, whose range check would otherwise
			// reject page 0 when growing from 0.
			this.pageCount = count;
			setCurrentPage(0);
		}
		else if (count < this.pageCount)
		{
			// Removes surplus dots from the front until count remain and marks the first green.
			getChildAt(currentIndex).setBackgroundResource(R.drawable.shape_round_gray);
			// Removing index 0 repeatedly takes dots from the front; shrinking from 5 to 3 removes
			// two.
			for (index = count; index < this.pageCount; index++)
			{
				removeViewAt(0);
			}

			currentIndex = 0;
			// With a count of 0 no children remain, so nothing is marked.
			if (count > 0)
			{
				getChildAt(currentIndex).setBackgroundResource(R.drawable.shape_round_green);
			}
			this.pageCount = count;
		}
	}

	public final void setCurrentPage(int index)
	{
		// Out-of-range indexes are ignored; with 3 pages, index 3 or -1 changes nothing.
		if (index < this.pageCount && index >= 0)
		{
			try
			{
				getChildAt(currentIndex).setBackgroundResource(R.drawable.shape_round_gray);
				getChildAt(index).setBackgroundResource(R.drawable.shape_round_green);
				currentIndex = index;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
