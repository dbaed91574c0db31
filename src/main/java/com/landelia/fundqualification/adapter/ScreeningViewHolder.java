/*
 * Holds the exam text view of one ScreeningAdapter row, kept in the row's tag; the owner argument
 * is not stored.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class ScreeningViewHolder {
	TextView examText;

	ScreeningViewHolder(ScreeningAdapter owner) {
	}
}
