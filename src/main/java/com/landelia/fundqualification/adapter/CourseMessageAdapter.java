/*
 * Shows course messages in a list, reusing row views through a holder stored in the view tag. Each
 * row shows an unread dot, the formatted creation time and the message text.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Message2;
import com.landelia.fundqualification.util.AppUtils;

/**
 * 课程消息适配器
 */
public final class CourseMessageAdapter extends ItemListAdapter {

    public CourseMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MessageViewHolder(this);
            convertView = this.inflater.inflate(R.layout.item_course_message_list, parent, false);
            viewHolder.redDot = convertView.findViewById(R.id.red_notice);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        Message2 message = (Message2) getItem(position);
        // Read messages hide the dot with INVISIBLE, which keeps its space, so the text does not
        // shift between read and unread rows.
        if (message.isRead()) {
            viewHolder.redDot.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.redDot.setVisibility(View.VISIBLE);
        }
        viewHolder.time.setText(AppUtils.getInstance().formatDate(message.getCreateTime()));
        viewHolder.content.setText(message.getContent());
        return convertView;
    }
}
