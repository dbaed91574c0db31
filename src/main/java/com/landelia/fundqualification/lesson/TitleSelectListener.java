/*
 * Handles picking an entry in the title list. It marks that position selected in titleAdapter and
 * filters the mission adapter by the title at the same index of the fragment's titles.
 */
package com.landelia.fundqualification.lesson;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class TitleSelectListener implements AdapterView.OnItemClickListener {

    private MissionListFragment owner;

    TitleSelectListener(MissionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // titles is null until onCreateView creates it, so a click before then is ignored.
        if (owner.titles != null) {
            owner.titleAdapter.setSelectedPosition(position);
            // 当前没有需要关闭的弹出窗口
            PopupWindow win = null;
            if (null != win)
                win.dismiss();
            owner.adapter.filterMissions((String) owner.titles.get(position));
        }
    }
}
