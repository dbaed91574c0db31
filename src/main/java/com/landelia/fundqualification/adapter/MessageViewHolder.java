/*
 * Caches a message row's unread dot, time and text views.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.TextView;

final class MessageViewHolder {
    View redDot;
    TextView time;
    TextView content;

    MessageViewHolder(CourseMessageAdapter adapter) {}
}
