/*
 * A RecyclerView that hides itself and shows an optional empty view while the adapter has no
 * items, and does the reverse otherwise. The check runs whenever the empty view or the adapter is
 * set. An EmptyStateObserver built with this view is moved onto each new adapter. The adapter must
 * be a HeaderAdapter, or the cast in updateEmptyState fails.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.landelia.fundqualification.adapter.HeaderAdapter;

public class BaseRecyclerView
  extends RecyclerView
{
  /**
   * Kept in a field so the same instance can be unregistered from the old adapter.
   */
  private final RecyclerView.AdapterDataObserver emptyObserver = new EmptyStateObserver(this);
  private View emptyView;
  
  public BaseRecyclerView(Context context)
  {
    super(context);
  }
  
  public BaseRecyclerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  // Shows the empty view instead of the list while the adapter has no items
  final void updateEmptyState()
  {
    // Does nothing until both an empty view and an adapter are present.
    if ((this.emptyView != null) && (getAdapter() != null))
    {
      // Only getItems() is counted.
      boolean isEmpty = ((HeaderAdapter)getAdapter()).getItems().size() == 0;
      this.emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
      setVisibility(isEmpty ? GONE : VISIBLE);
    }
  }
  
  public final void setEmptyView(View view)
  {
    this.emptyView = view;
    updateEmptyState();
  }
  
  public void setAdapter(RecyclerView.Adapter adapter)
  {
    RecyclerView.Adapter oldAdapter = getAdapter();
    if (oldAdapter != null) {
      oldAdapter.unregisterAdapterDataObserver(this.emptyObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(this.emptyObserver);
    }
    updateEmptyState();
  }
}
