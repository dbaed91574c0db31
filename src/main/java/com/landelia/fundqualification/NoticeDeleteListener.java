/*
 * Carries out a confirmed deletion of either all notices or the one at position, from both the
 * database store and NoticeActivity's list. After each deletion the stored unread count is
 * recomputed from the store. An emptied list shows the empty view and hides the side title.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.Notice;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;

final class NoticeDeleteListener implements DialogInterface.OnClickListener {
    private NoticeActivity activity;
    private boolean clearAll;
    private int position;

    NoticeDeleteListener(NoticeActivity activity, boolean clearAll, int position) {
        this.activity = activity;
        this.clearAll = clearAll;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.clearAll) {
            DbStore.getInstance().deleteAllNotices();
            AppUtils instance = AppUtils.getInstance();
            instance.putIntSetting("PREF_NOTICE_NOT_READ", DbStore.getInstance().countUnreadNotices());
            // Removing the list from itself empties it in place, so the adapter keeps its own list
            // object.
            this.activity.noticeAdapter.getItems().removeAll(this.activity.noticeAdapter.getItems());
            this.activity.noticeAdapter.notifyDataSetChanged();
            this.activity.listView.setEmptyView(this.activity.findViewById(R.id.empty_view));
            this.activity.findViewById(R.id.side_text_title).setVisibility(View.GONE);
        } else {
            // The notice is read from the adapter before it is removed from the list, since
            // removal shifts later items into this position.
            DbStore.getInstance().deleteNotice((Notice) this.activity.noticeAdapter.getItem(this.position));
            this.activity.noticeAdapter.getItems().remove(this.position);
            this.activity.noticeAdapter.notifyDataSetChanged();
            if (this.activity.noticeAdapter.isEmpty()) {
                this.activity.listView.setEmptyView(this.activity.findViewById(R.id.empty_view));
                this.activity.findViewById(R.id.side_text_title).setVisibility(View.GONE);
            }
            AppUtils instance2 = AppUtils.getInstance();
            // Counted after the deletion so the preference matches what is left in the store.
            instance2.putIntSetting("PREF_NOTICE_NOT_READ", DbStore.getInstance().countUnreadNotices());
            MobclickAgent.onEvent(this.activity, "DeleteOneNotice");
        }
    }
}
