package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.MapSummary;

/**
 * Favorite list.
 */
public final class FavoriteListAdapter extends ItemListAdapter
{
    /**
     * Constructor.
     *
     * @param context Context.
     */
    public FavoriteListAdapter(Context context)
    {
        super(context);
    }

    /**
     * Get the view to display.
     *
     * @param position Position of the item.
     * @param convertView View to use.
     * @param parent Parent view.
     *
     * @return View to display
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        FavoriteItemHolder holder;
        if (convertView == null)
        {
            holder = new FavoriteItemHolder();

            convertView = this.inflater.inflate(R.layout.item_favorite_list, parent, false);
            holder.title = convertView.findViewById(R.id.error_library_title);
            holder.count = convertView.findViewById(R.id.error_library_numbers);

            convertView.setTag(holder);
        }
        else
        {
            holder = (FavoriteItemHolder) convertView.getTag();
        }

        // Items must be MapSummary instances.
        MapSummary item = (MapSummary) this.items.get(position);
        holder.title.setText(item.getMapName());
        // The plural resource picks its form from getCount() and also inserts that count.
        holder.count.setText(convertView.getResources().getString(R.string.plural_questions, item.getCount()));

        return convertView;
    }
}
