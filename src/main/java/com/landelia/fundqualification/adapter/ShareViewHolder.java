/*
 * Holds the single text view of one ShareDialogAdapter row, kept in the row's tag; the owner
 * argument is not stored.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class ShareViewHolder {
	TextView textView;

	ShareViewHolder(ShareDialogAdapter owner) {
	}
}
