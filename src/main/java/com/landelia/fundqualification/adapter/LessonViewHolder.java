/*
 * Caches the child views of one lesson row so LessonAdapter and its subclasses can show, hide and
 * recolour them without repeated lookups. The holder is built by LessonAdapter.onCreateViewHolder,
 * which passes itself so the row can pick up the adapter's click listener.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class LessonViewHolder extends RecyclerView.ViewHolder {

    TextView numView;
    TextView timeView;
    TextView nameView;

    TextView progressView;
    TextView finishView;
    ImageButton statusButton;

    TextView stateView, priceView;
    View downloadView, contentView, emptyView;
    View itemView;

    public LessonViewHolder(LessonAdapter adapter, View itemView) {
        super(itemView);
        this.numView = (TextView) itemView.findViewById(R.id.lesson_num);
        this.timeView = (TextView) itemView.findViewById(R.id.lesson_time);
        this.nameView = (TextView) itemView.findViewById(R.id.lesson_name);

        this.progressView = (TextView) itemView.findViewById(R.id.download_progress);
        this.finishView = (TextView) itemView.findViewById(R.id.download_finish);
        this.statusButton = (ImageButton) itemView.findViewById(R.id.download_status);

        this.stateView = (TextView) itemView.findViewById(R.id.study_state);
        this.priceView = (TextView) itemView.findViewById(R.id.price);

        this.downloadView = itemView.findViewById(R.id.download);
        this.contentView = itemView.findViewById(R.id.lesson_content);
        this.emptyView = itemView.findViewById(R.id.empty_content);
        this.itemView = itemView;
        // The listener is read once here, so a listener set on the adapter after this holder
        // exists never reaches this row; with none set, the row gets no click handler.
        if (adapter.clickListener != null)
            this.itemView.setOnClickListener(adapter.clickListener);
    }
}
