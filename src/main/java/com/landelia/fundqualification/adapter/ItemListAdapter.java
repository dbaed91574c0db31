/*
 * Base BaseAdapter that holds a raw List of items, reports its size and elements to a list view,
 * and gets a LayoutInflater from the given Context for subclasses that build the row views.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据适配器基类
 */
public abstract class ItemListAdapter extends BaseAdapter {
    protected Context context;
    protected List items;
    protected LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates an empty list on first call so callers can add to it; getCount returns 0 while items
     * is still null.
     */
    public final List getItems() {
        if (items == null) {
            items = new ArrayList();
        }

        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (null != items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        if (items != null && position < items.size()) {
            // A negative position is read as 0 instead of being rejected; a position at or past
            // the size returns null.
            if (position < 0) {
                position = 0;
            }
            ret = items.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever the list is reordered or
        // filtered.
        return position;
    }
}
