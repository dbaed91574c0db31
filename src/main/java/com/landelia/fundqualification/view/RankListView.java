package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landelia.fundqualification.adapter.RankListAdapter;

/**
 * Ranking list: pull down at the top to reload, asks for the next page when the adapter's
 * onScroll calls loadMore, and pins the user's own row over the top or the bottom edge while
 * that row is scrolled out of sight.
 */
public class RankListView extends ListView {
	private RankListAdapter adapter;
	private OnLoadMoreListener listener;
	private boolean refreshEnabled;
	private boolean loadMoreEnabled;
	/** A refresh or a next page is in flight; cleared by onRefreshComplete. */
	private boolean loading;
	private View headerView;
	private View footerView;
	private boolean headerVisible;
	private boolean footerVisible;
	private float downY = -1;

	public RankListView(Context context) {
		super(context);
	}

	public RankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RankListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * A RankListAdapter also becomes the scroll listener: its onScroll reports the visible range
	 * and asks for more rows.
	 */
	@Override
	public void setAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
		if (listAdapter instanceof RankListAdapter) {
			adapter = (RankListAdapter) listAdapter;
			setOnScrollListener(adapter);
		}
	}

	public final void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public final void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public final void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		listener = onLoadMoreListener;
	}

	/** The row pinned at the top while the user's own row is above the visible rows. */
	public final void setHeaderView(View view) {
		headerView = view;
		if (adapter != null) {
			adapter.setTopView(view);
		}
		requestLayout();
	}

	/** The row pinned at the bottom while the user's own row is below the visible rows. */
	public final void setFooterView(View view) {
		footerView = view;
		if (adapter != null) {
			adapter.setBottomView(view);
		}
		requestLayout();
	}

	public final void onRefreshComplete() {
		loading = false;
	}

	public final void loadMore() {
		if (loadMoreEnabled && !loading && listener != null) {
			loading = true;
			listener.loadMoreRanking();
		}
	}

	public final void setFirstVisibleItem(int first) {
		boolean visible = headerView != null && adapter != null && adapter.getTopViewType(first) == 1;
		if (visible != headerVisible) {
			headerVisible = visible;
			invalidate();
		}
	}

	public final void setLastVisibleItem(int last) {
		boolean visible = footerView != null && adapter != null && adapter.getBottomViewType(last) == 1;
		if (visible != footerVisible) {
			footerVisible = visible;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop()) {
				downY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pull of more than a few touch slops, started with the first row fully shown.
			if (downY >= 0 && atTop() && refreshEnabled && !loading && listener != null
					&& event.getY() - downY > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				loading = true;
				listener.refreshRanking();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private boolean atTop() {
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pinned rows are not children, so they are measured here.
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
		if (footerView != null) {
			measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
		if (footerView != null) {
			int height = b - t;
			footerView.layout(0, height - footerView.getMeasuredHeight(), footerView.getMeasuredWidth(), height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && headerView != null) {
			drawChild(canvas, headerView, getDrawingTime());
		}
		if (footerVisible && footerView != null) {
			drawChild(canvas, footerView, getDrawingTime());
		}
	}
}
