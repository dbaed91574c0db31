/*
 * Caches a group row's views, including the expand icon, so getGroupView can rebind recycled rows.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder2 {

    ImageView icon;
    ImageButton practiceButton;
    TextView questionCount;
    TextView name;
    View underLine;

    GroupViewHolder2(ErrorExpandableAdapter adapter) {}
}
