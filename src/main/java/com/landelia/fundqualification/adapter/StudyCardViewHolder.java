/*
 * Holds the views of one StudyCardAdapter row, filled once when the row is inflated and kept in
 * its tag; the owner argument is not stored.
 */
package com.landelia.fundqualification.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class StudyCardViewHolder {
	TextView orderText;
	TextView subjectText;
	LinearLayout unlockLayout;
	TextView priceText;
	TextView liveTimeText;
	ImageView importanceImage;

	StudyCardViewHolder(StudyCardAdapter owner) {
	}
}
