/*
 * Holds the views of one lesson row from item_choose_room_list, each looked up once when the
 * holder is built. Its own itemView field hides the one in RecyclerView.ViewHolder but refers to
 * the same view. The adapter's clickListener is attached to the row only if it is set when the
 * holder is built, so setting it later does not reach holders that already exist.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class LessonViewHolder2 extends RecyclerView.ViewHolder {
	View downloadView;
	Button enterButton;
	TextView finishView;
	TextView indicatorView;
	TextView nameView;
	ImageButton statusButton;
	TextView progressView;
	View itemView;

	public LessonViewHolder2(LessonGroupAdapter adapter, View itemView) {
		super(itemView);
		this.indicatorView = (TextView) itemView.findViewById(R.id.group_indicator);
		this.nameView = (TextView) itemView.findViewById(R.id.group_name);
		this.enterButton = (Button) itemView.findViewById(R.id.enter);
		this.finishView = (TextView) itemView.findViewById(R.id.download_finish);
		this.statusButton = (ImageButton) itemView.findViewById(R.id.download_status);
		this.progressView = (TextView) itemView.findViewById(R.id.download_progress);
		this.downloadView = itemView.findViewById(R.id.download);
		this.itemView = itemView;
		if (adapter.clickListener != null)
			itemView.setOnClickListener(adapter.clickListener);
	}
}
