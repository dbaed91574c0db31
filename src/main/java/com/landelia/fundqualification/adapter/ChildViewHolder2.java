/*
 * Caches a child row's views so getChildView can rebind a recycled row without new lookups.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class ChildViewHolder2 {

    TextView name;
    ImageButton practiceButton;
    TextView questionCount;
    View underLine;

    ChildViewHolder2(ErrorExpandableAdapter adapter) {}
}
