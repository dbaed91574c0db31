/*
 * Applies a row chosen in one of the popup menus of CourseAddActivity. selectedFilter says which
 * menu is open: 0 to 2 set the area, exam type or type filter, and 3 sorts the course list. Each
 * filter case stores the chosen string, refilters the course adapter with all three current
 * filters, closes its popup, remembers the index and shows the choice as a label. Afterwards the
 * shared menu adapter marks the row and the course list redraws.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.widget.AdapterView;

/**
 * 弹出菜单选项点击监听
 */
final class CourseAddItemClickListener implements AdapterView.OnItemClickListener {
    private CourseAddActivity activity;

    CourseAddItemClickListener(CourseAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens while the menu adapter has no item list; a selectedFilter outside 0 to 3
        // still marks the row and refreshes the list.
        if (activity.screeningAdapter.getItems() != null) {
            switch (activity.selectedFilter) {
                case 0: // 区域选择
                    activity.selectedArea = (String) activity.screeningAdapter.getItem(position);
                    // All three filters go in every call, so changing one keeps the other two; the
                    // new value is stored first so that it is the one applied.
                    activity.adapter.filter(activity.selectedArea, activity.selectedTestType, activity.selectedType);
                    activity.areaPopup.dismiss();
                    activity.areaIndex = position;
                    // Choosing the "all" entry shows a generic label such as R.string.all_area
                    // instead of the word itself.
                    if (!activity.selectedArea.equals(activity.getString(R.string.all))) {
                        activity.areaText.setText(activity.selectedArea);
                    }
                    else {
                        activity.areaText.setText(R.string.all_area);
                    }
                    break;
                case 1: // 考试类型选择
                    activity.selectedTestType = (String) activity.screeningAdapter.getItem(position);
                    activity.adapter.filter(activity.selectedArea, activity.selectedTestType, activity.selectedType);
                    activity.testTypePopup.dismiss();
                    activity.testTypeIndex = position;
                    if (!activity.selectedTestType.equals(activity.getString(R.string.all))) {
                        activity.testTypeText.setText(activity.selectedTestType);
                    }
                    else {
                        activity.testTypeText.setText(R.string.all_test_type);
                    }
                    break;
                case 2: // 类型选择
                    activity.selectedType = (String) activity.screeningAdapter.getItem(position);
                    activity.adapter.filter(activity.selectedArea, activity.selectedTestType, activity.selectedType);
                    activity.typePopup.dismiss();
                    activity.typeIndex = position;
                    if (!activity.selectedType.equals(activity.getString(R.string.all))) {
                        activity.typeText.setText(activity.selectedType);
                    }
                    else {
                        activity.typeText.setText(R.string.all_type);
                    }
                    break;
                case 3:
                    // The row position is passed as the sort order, and the label shows that menu
                    // row's text.
                    activity.sortCourses(activity.adapter.getItems(), position);
                    activity.sortPopup.dismiss();
                    activity.sortIndex = position;
                    activity.sortText.setText((CharSequence) activity.screeningAdapter.getItems().get(position));
                    break;
            }
            // The shared menu adapter records the tapped row for whichever popup was open.
            activity.screeningAdapter.setSelectedPosition(position);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
