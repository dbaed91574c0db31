/*
 * Binds LiveSession items to RecyclerView rows labeled by letter. Outside edit mode each row shows
 * the session's download status; in edit mode it shows an enter button instead. Both click paths
 * read the row position from a view tag and hand the session to LessonListActivity, so the context
 * must be that activity. Download clicks go through DownloadClickListener, and enter clicks come
 * back to this adapter's onClick.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.LessonListActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.LiveSession;

public final class LessonGroupAdapter extends HeaderAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private boolean editMode;

	private DownloadClickListener clickListener2;

	public LessonGroupAdapter(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener2 = new DownloadClickListener(this);
	}


	/**
	 * Affects only rows bound afterward; this method does not notify the adapter.
	 */
	public void setEditMode(boolean edit) {
		editMode = edit;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		LessonViewHolder2 holder = (LessonViewHolder2) viewHolder;

		// The position becomes a letter by adding 65: position 0 gives 'A', and 1 gives 'B'.
		holder.indicatorView.setText(context.getString(R.string.group_selection, String.valueOf((char) (position + 65))));
		holder.nameView.setText(context.getString(R.string.group_selection, String.valueOf((char) (position + 65))));

		final LiveSession session = (LiveSession) items.get(position);
		if (!editMode) {
			holder.itemView.setTag(holder);

			holder.downloadView.setVisibility(View.VISIBLE);
			holder.enterButton.setVisibility(View.GONE);
			// Branches are tried in order. State 100 is shown as finished whatever the level, and
			// state -1 as a download button before the level is looked at.
			if (session.getState() == 100) {
				holder.progressView.setVisibility(View.GONE);
				holder.statusButton.setVisibility(View.GONE);
				holder.finishView.setVisibility(View.VISIBLE);
				holder.finishView.setTextColor(ContextCompat.getColor(context, R.color.dark_orange));
				holder.finishView.setText(R.string.already_offline);
			} else if (session.getState() == -1) {
				holder.progressView.setVisibility(View.GONE);
				holder.finishView.setVisibility(View.GONE);
				holder.statusButton.setVisibility(View.VISIBLE);
				holder.statusButton.setImageResource(R.drawable.ic_lesson_download_white);
				holder.statusButton.setEnabled(true);
				// The position tag lets DownloadClickListener look up the session.
				holder.statusButton.setOnClickListener(clickListener2);
				holder.statusButton.setTag(position);
			} else if (session.getState() == 4 || (session.getLevel() == 0)) {
				holder.progressView.setVisibility(View.GONE);
				holder.finishView.setVisibility(View.GONE);
				holder.statusButton.setVisibility(View.VISIBLE);
				holder.statusButton.setImageResource(R.drawable.ic_lesson_download_wait_white);
				holder.statusButton.setEnabled(false);
			} else if (session.getLevel() > 0 && session.getLevel() < 100) {
				holder.statusButton.setVisibility(View.GONE);
				holder.finishView.setVisibility(View.GONE);
				holder.progressView.setBackgroundResource(R.drawable.shape_ring_white);
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setTextColor(ContextCompat.getColor(context, R.color.white));
				holder.progressView.setText(String.valueOf(session.getLevel()) + "%");
			}
		} else {
			holder.downloadView.setVisibility(View.GONE);
			holder.enterButton.setVisibility(View.VISIBLE);
			// This tag is the position read back in onClick.
			holder.enterButton.setTag(position);
			holder.enterButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int position = (int) v.getTag();

		LiveSession item = (LiveSession) getItemAt(position);
		((LessonListActivity) context).enterClassroom(item);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the adapter lets the holder attach the adapter's row click listener.
		return new LessonViewHolder2(this, inflater.inflate(R.layout.item_choose_room_list, parent, false));
	}

}
