/*
 * Handles a pick in the screening list, which serves both the area and the segment popup. The
 * chosen label filters the exam list, the matching popup closes, its index and label text are
 * stored, and the list is redrawn.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for option list view.
 */
final class OptionItemClickListener implements AdapterView.OnItemClickListener {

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
        // A null item list leaves nothing to pick, so the click is ignored.
        if (activity.screeningAdapter.getItems() != null) {
            activity.screeningAdapter.setSelectedPosition(position);
            // The filteringArea flag tells filterExams which filter the label belongs to, and it
            // also picks the popup branch below.
            activity.adapter.filterExams((String) activity.screeningAdapter.getItems().get(position),
                    activity.filteringArea);

            // Update text view and close popup.
            if (activity.filteringArea) {
                activity.areaPopup.dismiss();
                activity.selectedAreaIndex = position;
                activity.filterText1.setText((String) activity.screeningAdapter.getItems().get(position));
            } else {
                activity.segmentPopup.dismiss();
                activity.selectedSegmentIndex = position;
                activity.filterText2.setText((String) activity.screeningAdapter.getItems().get(position));
            }

            // Refresh list
            activity.adapter.notifyDataSetChanged();
        }
    }
}
