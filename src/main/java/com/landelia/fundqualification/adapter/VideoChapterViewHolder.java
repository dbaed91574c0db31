/*
 * Holds the views of one VideoChapterAdapter row, kept in the row's tag; the owner argument is not
 * stored.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.TextView;

final class VideoChapterViewHolder {
	TextView orderText;
	TextView titleText;
	TextView timeText;
	View chapterLayout;

	VideoChapterViewHolder(VideoChapterAdapter owner) {
	}
}
