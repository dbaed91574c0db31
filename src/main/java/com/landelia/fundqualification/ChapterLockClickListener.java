/*
 * Stops a chapter group from expanding while its level group's last passed index is 0, and shows
 * an unlock prompt instead. Returning true consumes the click. Any exception during the lookup,
 * such as an out-of-range position, is logged and leaves the click to default handling.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.widget.ExpandableListView;

import com.landelia.fundqualification.model.LevelGroup;

final class ChapterLockClickListener implements ExpandableListView.OnGroupClickListener {

    private ExerciseBookActivity activity;

    ChapterLockClickListener(ExerciseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean result = false;
        try {
            if (((LevelGroup) activity.mission.getChapters().get(groupPosition)).getLastPassedIndex() == 0) {
                activity.showMessageWithTitle(R.string.prompt, R.string.unlock_after_pass);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
