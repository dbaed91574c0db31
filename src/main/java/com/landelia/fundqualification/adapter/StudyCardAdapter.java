/*
 * Draws study cards from SubjectOrder items using the holder-in-tag pattern. Each card shows the
 * remark and subject name. An importance marker appears when importance is nonzero. An unlock
 * section with the price appears only for priced, unpaid orders. A live time range appears when
 * the start time is nonzero.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.SubjectOrder;
import com.landelia.fundqualification.util.AppUtils;

public final class StudyCardAdapter extends ItemListAdapter {
	public StudyCardAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		StudyCardViewHolder holder;
		if (convertView == null) {
			holder = new StudyCardViewHolder(this);
			convertView = inflater.inflate(R.layout.item_study_card_list,
					parent, false);
			holder.orderText = (TextView) convertView.findViewById(R.id.order);
			holder.subjectText = (TextView) convertView
					.findViewById(R.id.subject);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.liveTimeText = (TextView) convertView
					.findViewById(R.id.live_time);
			holder.importanceImage = (ImageView) convertView
					.findViewById(R.id.importance);
			holder.unlockLayout = (LinearLayout) convertView
					.findViewById(R.id.unlock_condition);
			convertView.findViewById(R.id.divide_line);
			convertView.setTag(holder);
		} else {
			holder = (StudyCardViewHolder) convertView.getTag();
		}
		// items must hold SubjectOrder objects for this cast to work.
		final SubjectOrder order = (SubjectOrder) items.get(position);
		holder.orderText.setText(order.getRemark());
		holder.subjectText.setText(order.getSubjectName());
		// INVISIBLE keeps the marker's space, so titles stay aligned whether or not the marker
		// shows.
		holder.importanceImage
				.setVisibility(order.getImportance() == 0 ? View.INVISIBLE
						: View.VISIBLE);
		// Price 30 with paid 0 shows the unlock section with "30"; price 0, or any paid value
		// above 0, hides it.
		if (order.getPrice() == 0 || order.getPaid() > 0) {
			holder.unlockLayout.setVisibility(View.GONE);
		} else {
			holder.unlockLayout.setVisibility(View.VISIBLE);
			holder.priceText.setText(String.valueOf(order.getPrice()));
		}
		final long liveTime = order.getStartTime();
		// A start time of 0 means the card has no live session, so the time line is hidden.
		if (liveTime == 0L) {
			holder.liveTimeText.setVisibility(View.GONE);
		} else {
			holder.liveTimeText.setVisibility(View.VISIBLE);
			final String start = AppUtils.getInstance().formatDateTime(
					order.getStartTime());
			// The formatted end date must contain a space, since end[1] is the text after the
			// first space.
			final String end[] = AppUtils.getInstance()
					.formatDateTime(order.getEndTime()).split(" ");
			// Only the time part of the end date is shown.
			holder.liveTimeText.setText(context.getString(
					R.string.card_live_time, start, end[1]));
		}
		return convertView;
	}
}
