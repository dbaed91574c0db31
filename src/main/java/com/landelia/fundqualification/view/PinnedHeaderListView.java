/*
 * A ListView that pins a header showing the type of the Achievement at the first visible position.
 * The list is its own scroll listener, so every scroll and every layout pass runs updateHeader.
 * updateHeader sets the text, the visibility and a push-up offset, and dispatchDraw paints the
 * header over the rows. A null headerView disables the header. A later call to setOnScrollListener
 * would replace this listener and stop the updates on scroll.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.MissionRewardAdapter;
import com.landelia.fundqualification.model.Achievement;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener
{
	private MissionRewardAdapter adapter;
	private boolean headerVisible;
	private int headerHeight;
	private int headerWidth;
	private TextView headerText;
	private View headerView;

	public PinnedHeaderListView(Context context)
	{
		super(context);
		setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setOnScrollListener(this);
	}

	private void updateHeader(int position)
	{
		if (headerView == null)
		{
			return;
		}

		// 0 hides the header for a negative position or an empty adapter. 2 means a next item
		// exists and isChecked, so the header may be pushed up. 1 pins it, including on the last
		// item. For example, with 4 items at position 3, 4 < 4 fails and the state is 1.
		int state = position < 0 ? 0 : adapter.getCount() == 0 ? 0 : position + 1 < adapter.getCount() && ((Achievement) adapter
				.getItems().get(position + 1)).isChecked() ? 2 : 1;

		if (position >= 0 && adapter.getCount() != 0)
		{
			String type = ((Achievement) adapter.getItems().get(position)).getType();
			headerText.setText(type);
		}

		switch (state)
		{
		case 0:
			headerVisible = false;
			break;
		case 1:
			if (headerView.getTop() != 0)
			{
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case 2:
			// With a header 50 tall and a first row ending at 20, top is -30, so the header slides
			// up with that row.
			int bottom = getChildAt(0).getBottom();
			int y = headerView.getHeight();
			int top = bottom < y ? bottom - y : 0;
			if (headerView.getTop() != top)
			{
				headerView.layout(0, top, headerWidth, top + headerHeight);
			}

			headerVisible = true;
			break;
		}
	}

	public final void setHeaderView(View view)
	{
		headerView = view;
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerText = ((TextView) headerView.findViewById(R.id.group_name));
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (headerVisible)
		{
			// headerView is not added as a child; it is drawn by hand after the rows so it stays
			// on top.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (headerView != null)
		{
			// The header is put back at the top before updateHeader applies the offset for the
			// current first position.
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		updateHeader(getFirstVisiblePosition());
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
		if (headerView != null)
		{
			// The header is measured with the list's own specs, which sets the width and height
			// used when laying it out.
			measureChild(headerView, widthSpec, heightSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		updateHeader(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		// Any adapter that is not a MissionRewardAdapter throws ClassCastException here.
		this.adapter = ((MissionRewardAdapter) adapter);
	}
}
