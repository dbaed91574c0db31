/*
 * Caches the number text and container view of one answer sheet cell between getView calls.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.TextView;

final class AnswerViewHolder {
	TextView textView;
	View view;
}
