package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

import org.json.JSONObject;

/**
 * Adapter for the about items.
 */
public final class AboutAdapter extends ItemListAdapter
{
    /**
     * Constructor
     *
     * @param context Context.
     */
    public AboutAdapter(Context context)
    {
        super(context);
    }

    /**
     * Get view to display.
     *
     * @param position Position.
     * @param convertView Convert view.
     * @param parent Parent view.
     * @return View to display
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: the holder is created once per inflated view and then read back from
        // its tag.
        TitleHolder holder;

        // First time.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.item_about_text, parent, false);

            holder = new TitleHolder();
            holder.label = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }
        else
            holder = (TitleHolder) convertView.getTag();

        // Items must be JSONObjects. A missing "key" or "value" becomes an empty string through
        // optString.
        JSONObject aboutItem = (JSONObject) this.getItem(position);

        // The two parts are joined with a full-width colon, e.g. key "a" and value "b" give "a：b".
        String text = aboutItem.optString("key") + "：" + aboutItem.optString("value");
        holder.label.setText(text);

        return convertView;
    }
}
