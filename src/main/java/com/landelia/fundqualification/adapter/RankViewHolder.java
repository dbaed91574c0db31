/*
 * Holds the views of one ranking row, built by RankListAdapter.buildHolder and stored as the row
 * view's tag.
 */
package com.landelia.fundqualification.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.view.LoaderImageView;

public final class RankViewHolder {
	TextView rankingText;
	ImageView cupImage;
	public LoaderImageView headImage;
	TextView userText;
	TextView correctText;
	TextView timeText;
}
