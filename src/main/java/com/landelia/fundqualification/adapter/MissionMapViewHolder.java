/*
 * Holds the views of one mission map row. It is stored as the row's tag so getView can reuse it.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.TextView;

final class MissionMapViewHolder {

    TextView contentText;
    TextView levelText;
    TextView starText;
    View upperLine;
    View lowerLine;
    TextView numberText;

}
