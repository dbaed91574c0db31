/*
 * Gates expansion of nested list groups: an unlocked group expands normally, while a locked one
 * stays closed and the hosting activity shows a prompt.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ExpandableListView;

import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.LevelInfo;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private ChapterExpandableAdapter adapter;

    GroupClickListener(ChapterExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list run its default expand, and true consumes the click. The
        // adapter's context must be a BaseActivity for the cast below.
        if (((LevelInfo)parent.getExpandableListAdapter().getGroup(groupPosition)).isUnlocked()) {
            // Expand it.
            return false;
        }
        ((BaseActivity)this.adapter.context).showMessageWithTitle(R.string.prompt, R.string.unlock_after_pass);
        return true;    // No expanding.
    }
}
