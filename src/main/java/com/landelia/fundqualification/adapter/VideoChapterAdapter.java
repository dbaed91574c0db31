/*
 * Lists video chapters from PageInfo items using the holder-in-tag pattern. Each row shows a
 * 1-based number, the title cut at its first dash, and the timestamp as hh:mm:ss. Row 0 always
 * uses the selected theme attributes and every other row the regular ones, so colors are reset on
 * each bind of a reused view.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.entity.PageInfo;
import com.landelia.fundqualification.R;

public final class VideoChapterAdapter extends ItemListAdapter {
	public VideoChapterAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) { 
		VideoChapterViewHolder holder;
		if (convertView == null) {
			holder = new VideoChapterViewHolder(this);
			convertView = inflater.inflate(R.layout.item_video_chapter_list,
					parent, false);
			holder.orderText = (TextView) convertView.findViewById(R.id.order);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.chapter_time);
			holder.chapterLayout = convertView
					.findViewById(R.id.layout_chapter);
			convertView.setTag(holder);
		} else {
			holder = (VideoChapterViewHolder) convertView.getTag();
		}
		TypedValue colorBg = new TypedValue();
		TypedValue colorText = new TypedValue();
		TypedValue orderBg = new TypedValue();
		final PageInfo item = (PageInfo) getItem(position);
		// Adding 1 makes chapter numbering start at 1.
		holder.orderText.setText(String.valueOf(position + 1));
		String titleText = item.getTitle();
		// "Intro-Part 1" shows "Intro". A title of just "-" splits into an empty array, so the
		// length check keeps it unchanged.
		if (titleText.contains("-")) {
			final String seg[] = titleText.split("-");
			if (seg.length > 0) {
				titleText = seg[0];
			}
		}
		holder.titleText.setText(titleText);
		// Timestamp in milliseconds, shown as hh:mm:ss.
		long time = item.getTimeStamp();
		// For example, 3,725,000 ms gives 01:02:05. That is 1 hour, 125,000 ms left gives 2
		// minutes, and 5,000 ms left gives 5 seconds. Hours above 99 print more digits.
		holder.timeText.setText(String.format("%02d", time / 3600000) + ":"
				+ String.format("%02d", time % 3600000 / 60000) + ":"
				+ String.format("%02d", time % 3600000 % 60000 / 1000));
		// Only the first row is highlighted; position 0 is fixed, not tied to playback.
		if (position == 0) {
			context.getTheme().resolveAttribute(
					R.attr.bgShapeVideoChapterNumberSelected, orderBg, true);
			context.getTheme().resolveAttribute(
					R.attr.textColorVideoChapterSelected, colorText, true);
			context.getTheme().resolveAttribute(
					R.attr.bgColorVideoChapterSelected, colorBg, true);
		} else {
			context.getTheme().resolveAttribute(
					R.attr.bgShapeVideoChapterNumber, orderBg, true);
			context.getTheme().resolveAttribute(R.attr.textColorVideoChapter,
					colorText, true);
			context.getTheme().resolveAttribute(R.attr.bgColorVideoMessage,
					colorBg, true);
		}
		holder.orderText.setBackgroundDrawable(ContextCompat.getDrawable(context, orderBg.resourceId));
		holder.orderText.setTextColor(ContextCompat.getColor(context, colorText.resourceId));
		holder.timeText.setTextColor(ContextCompat.getColor(context, colorText.resourceId));
		holder.titleText.setTextColor(ContextCompat.getColor(context, colorText.resourceId));
		holder.chapterLayout.setBackgroundColor(ContextCompat.getColor(context, colorBg.resourceId));
		return convertView;
	}
}
