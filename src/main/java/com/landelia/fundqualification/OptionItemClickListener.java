package com.landelia.fundqualification;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for option list view.
 */
final class OptionItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Both filter popups share this listener and the activity's single filterAdapter;
     * isProvinceFilter decides which popup, index and label are updated.
     */
    private PaperPracticeActivity activity;


    /**
     * Constructor.
     * @param activity activity
     */
    OptionItemClickListener(PaperPracticeActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored until the adapter has items; position must index into that list.
        if (activity.filterAdapter.getItems() != null) {
            activity.filterAdapter.setSelectedPosition(position);
            // The selection must be applied to the list adapter before the popup closes and the
            // label is updated.
            activity.adapter.updateSelection(activity.filterAdapter.getItems().get(position),
                    activity.isProvinceFilter);

            // Update text view and close popup.
            if (activity.isProvinceFilter) {
                activity.provinceWindow.dismiss();
                activity.provinceIndex = position;
                activity.text1.setText(activity.filterAdapter.getItems().get(position));
            } else {
                activity.typeWindow.dismiss();
                activity.typeIndex = position;
                activity.text2.setText(activity.filterAdapter.getItems().get(position));
            }

            // Refresh list
            activity.adapter.notifyDataSetChanged();
        }
    }
}
