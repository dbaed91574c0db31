/*
 * Renders practice records as list rows. One line holds the level name and level number, and the
 * other holds the creation time plus total and correct counts, each built through a format string.
 * Row views are recycled, with the holder kept in the view tag.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.PracticeRecord;

public final class PassRecordAdapter extends ItemListAdapter {

    public PassRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        PassRecordHolder holder;
        if (v == null) {
            holder = new PassRecordHolder();
            v = inflater.inflate(R.layout.item_pass_record_list, parent, false);
            holder.levelNameText = (TextView) v.findViewById(R.id.pass_level_name);
            holder.detailsText = (TextView) v.findViewById(R.id.pass_details);
            v.setTag(holder);
        } else {
            holder = (PassRecordHolder) v.getTag();
        }

        // Items must be PracticeRecord instances, or this cast fails.
        PracticeRecord record = (PracticeRecord) items.get(position);

        // Resources come from the row view, so the adapter's context is not needed here.
        Resources res = v.getResources();
        holder.levelNameText.setText(res.getString(R.string.pass_level_name, record.getLevelName(), record.getLevel()));
        holder.detailsText.setText(res.getString(R.string.pass_date_correct, record.getCreateTimeText(), record.getTotalNumber(), record.getCorrectNumber()));

        return v;
    }

}
