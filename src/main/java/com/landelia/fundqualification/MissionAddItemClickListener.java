/*
 * Handles a click in the shared filter popup list and applies it according to activeFilter.
 * Filters 1 and 2 store a primary or secondary value and refilter the missions with both. Filter 3
 * re-sorts the current missions by the clicked position instead. After any branch, the clicked row
 * is marked selected and the mission list is redrawn.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.widget.AdapterView;

final class MissionAddItemClickListener implements AdapterView.OnItemClickListener {

    private MissionAddActivity activity;

    MissionAddItemClickListener(MissionAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored until the filter adapter has items. A single adapter backs all three
        // popups, which is why activeFilter decides which one the click belongs to.
        if (activity.filterAdapter.getItems() != null) {
            switch (activity.activeFilter) {
                case 1: {
                    activity.defaultPrimary = (String) activity.filterAdapter.getItem(position);
                    activity.missionAdapter.filterMissions(activity.defaultPrimary, activity.defaultSecondary);
                    activity.typeFilterPopup.dismiss();
                    activity.selectedFilter1 = position;

                    String primaryText = activity.defaultPrimary;
                    // The label shows the pick unless it equals the localized "all" string. In
                    // that case the text comes from addType: 1 gives all test types, 2 and 3 give
                    // all areas, and any other value leaves the label unchanged.
                    if (!primaryText.equals(activity.getString(R.string.all)))
                        activity.filterTypeText.setText(primaryText);
                    else {
                        switch (activity.addType) {
                            case 1:
                                activity.filterTypeText.setText(R.string.all_test_type);
                                break;
                            case 2:
                            case 3:
                                activity.filterTypeText.setText(R.string.all_area);
                                break;
                        }
                    }
                    break;
                }
                case 2: {
                    activity.defaultSecondary = (String) activity.filterAdapter.getItem(position);
                    activity.missionAdapter.filterMissions(activity.defaultPrimary, activity.defaultSecondary);
                    activity.sortFilterPopup.dismiss();
                    activity.selectedFilter2 = position;

                    String secondaryText = activity.defaultSecondary;
                    // Mirrors the primary filter, but addType 1 gives all types here and 2 or 3
                    // give all test types.
                    if (!secondaryText.equals(activity.getString(R.string.all)))
                        activity.filterSortText.setText(secondaryText);
                    else {
                        switch (activity.addType) {
                            case 1:
                                activity.filterSortText.setText(activity.getString(R.string.all_type));
                                break;
                            case 2:
                            case 3:
                                activity.filterSortText.setText(R.string.all_test_type);
                                break;
                        }
                    }
                    break;
                }
                case 3: {
                    // The position is passed to sortMissions as the sort choice, and the clicked
                    // text becomes the label.
                    activity.sortMissions(activity.missionAdapter.getItems(), position);
                    activity.areaFilterPopup.dismiss();
                    activity.selectedFilter3 = position;
                    activity.filterAreaText.setText((CharSequence) activity.filterAdapter.getItems().get(position));
                    break;
                }
            }

            // This also runs when activeFilter is outside 1 to 3, so such a click still moves the
            // selection mark.
            activity.filterAdapter.setSelectedPosition(position);
            activity.missionAdapter.notifyDataSetChanged();
        }
    }
}
