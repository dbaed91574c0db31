/*
 * Turns each Notice into a list row. A row view is inflated only when the list offers none to
 * reuse, and a NoticeViewHolder kept in the view's tag saves later findViewById calls. Each row
 * shows an unread marker taken from the current theme, the notice title, and a rough age worked
 * out from the send time.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Notice;

/**
 * 通知数据适配器
 */
public final class NoticeListAdapter extends ItemListAdapter {

    private Context mContext;

    public NoticeListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder viewHolder;
        View view;
        // A recycled convertView already carries its holder in the tag, so only new rows pay for
        // inflation and view lookups.
        if (convertView == null) {
            viewHolder = new NoticeViewHolder();
            view = inflater.inflate(R.layout.item_message_notice_list, parent, false);
            viewHolder.indicateIcon = (ImageView) view.findViewById(R.id.indicate_icon);
            viewHolder.noticeContent = (TextView) view.findViewById(R.id.notice_content);
            viewHolder.noticeTime = (TextView) view.findViewById(R.id.notice_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (NoticeViewHolder) convertView.getTag();
            view = convertView;
        }

        Notice notice = (Notice) getItem(position);
        // INVISIBLE keeps the icon's space in the layout, so read and unread rows keep the same
        // layout width.
        if (notice.isRead()) {
            viewHolder.indicateIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.indicateIcon.setVisibility(View.VISIBLE);
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.iconIndicate, typedValue, true);
            viewHolder.indicateIcon.setImageResource(typedValue.resourceId);
        }

        viewHolder.noticeContent.setText(notice.getTitle());

        long time = notice.getSendTime();
        // The send time is treated as seconds, because the current milliseconds are divided by
        // 1000 before subtracting; now holds the elapsed seconds.
        long now = System.currentTimeMillis() / 1000 - time;
        // Under 86400 s shows just now, under 30 days shows whole days, under 360 days shows
        // 30-day months, and anything older shows long ago; for example 5,184,000 s is not under
        // 2,592,000 but is under 31,104,000, so it shows 5184000 / 2592000 = 2 months.
        viewHolder.noticeTime.setText(now < 24 * 60 * 60 ? mContext.getString(R.string.just_now) :
                (now < 30 * 24 * 60 * 60) ? mContext.getString(R.string.days_ago, now / (24 * 60 * 60)) :
                        (now < 12 * 30 * 24 * 60 * 60) ? mContext.getString(R.string.months_ago, now / (30 * 24 * 60 * 60)) :
                                mContext.getString(R.string.long_long_ago));

        return view;
    }
}
