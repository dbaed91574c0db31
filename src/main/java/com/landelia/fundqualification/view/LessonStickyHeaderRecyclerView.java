/*
 * A RecyclerView that draws a floating section header over its top edge, showing the type name of
 * the lesson at the first visible position. onLayout and a scroll listener created with the view
 * feed that position into updateHeader. updateHeader chooses the text, the visibility and a
 * vertical offset that pushes the header up when the next item is a standard lesson. dispatchDraw
 * then paints the header over the children. setHeaderView must be called before the first measure,
 * because onMeasure and onLayout use headerText without a null check.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.DownloadableLessonAdapter;
import com.landelia.fundqualification.adapter.LessonAdapter;
import com.landelia.fundqualification.adapter.PurchaseLessonAdapter;
import com.landelia.fundqualification.model.Lesson;

public class LessonStickyHeaderRecyclerView extends BaseRecyclerView
{
	private LessonAdapter adapter;
	private boolean headerVisible;
	private int headerHeight;
	private int headerWidth;
	private OnScrollListener scrollListener = new LessonHeaderScrollListener(this);
	private TextView headerText;
	private View headerView;

	public LessonStickyHeaderRecyclerView(Context context)
	{
		super(context);
		initialize(context);
	}

	public LessonStickyHeaderRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public LessonStickyHeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	/**
	 * Package-private, so other classes in this package can drive it. A negative position, such as
	 * NO_POSITION (-1) from an empty list, is treated as 0.
	 */
	void updateHeader(int position)
	{
		if (position < 0)
		{
			position = 0;
		}

		// 0 hides the header when there is no adapter or no item after the position. 2 means the
		// next item is standard and the header may be pushed up. 1 pins it at the top. For
		// example, with 5 items and position 4, 5 < 6 gives 0.
		int state = adapter == null ? 0 : adapter.getItemCount() < position + 2 ? 0 : ((Lesson) adapter
				.getItems().get(position + 1)).isStandard() ? 2 : 1;

		if (adapter != null && position < adapter.getItemCount())
		{
			// The text is refreshed even when state 0 hides the header.
			headerText.setText(((Lesson) adapter.getItems().get(position)).getTypeName());
		}

		switch (state)
		{
		case 0:
			headerVisible = false;
			break;
		case 1:
			// The header is laid out again only when it has moved, which avoids a layout call on
			// every scroll.
			if (headerText.getTop() != 0)
			{
				headerText.layout(0, 0, headerWidth, headerHeight);
			}

			headerVisible = true;
			break;

		case 2:
			int bottom = getChildAt(0).getBottom();
			int y = headerText.getHeight();
			// The header slides up with the first child's bottom edge. With a header 40 tall and a
			// bottom at 25, top becomes -15; a bottom at 40 or more keeps it at 0.
			int top = bottom < y ? bottom - y : 0;
			if (headerText.getTop() != top)
			{
				headerText.layout(0, top, headerWidth, top + headerHeight);
			}

			headerVisible = true;
			break;
		}
	}

	private void initialize(Context context)
	{
		addOnScrollListener(scrollListener);
		setLayoutManager(new LinearLayoutManager(context));
	}

	public final void setHeaderView(View view)
	{
		this.headerView = view;
		this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.headerText = (TextView) this.headerView.findViewById(R.id.mission_detail_chapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (headerVisible)
		{
			// headerText is never added as a child, so it is measured, laid out and drawn by hand
			// here, after the children so that it stays on top.
			drawChild(canvas, headerText, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The header is reset to the top before updateHeader applies any push-up offset for the
		// current scroll.
		headerText.layout(0, 0, headerWidth, headerHeight);
		int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
		updateHeader(position);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
		// The header is measured with the list's own specs, so its width follows the list's width
		// spec.
		measureChild(headerText, widthSpec, heightSpec);
		headerWidth = headerText.getMeasuredWidth();
		headerHeight = headerText.getMeasuredHeight();
	}

	@Override
	public void setAdapter(Adapter adapter)
	{
		super.setAdapter(adapter);
		// Other adapter types leave the field unchanged, so updateHeader keeps reading the
		// previous lesson adapter or, if there was none, hides the header.
		if (adapter instanceof DownloadableLessonAdapter)
		{
			this.adapter = (DownloadableLessonAdapter) adapter;
		}
		else if (adapter instanceof PurchaseLessonAdapter)
		{
			this.adapter = (PurchaseLessonAdapter) adapter;
		}
	}
}
