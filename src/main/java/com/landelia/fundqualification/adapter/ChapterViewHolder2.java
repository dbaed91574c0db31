/*
 * Holds the chapter title text view of a mission detail row, looked up once when the RecyclerView
 * creates the holder, so binding can set it directly.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class ChapterViewHolder2 extends RecyclerView.ViewHolder {
    TextView chapterText;

    public ChapterViewHolder2(View itemView) {
        super(itemView);
        chapterText = (TextView) itemView.findViewById(R.id.mission_detail_chapter);
    }
}
