/*
 * Binds each question of an answer sheet grid to a cell numbered from 1, with a background color
 * taken from theme attributes for empty, correct or wrong. Cells are reused through an
 * AnswerViewHolder stored as the view tag. The showAnswer flag decides how a cell is graded. When
 * it is off, cells only separate answered from unanswered. When it is on, subjective items are
 * graded by an integer value and the others by a case-insensitive text match.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.QuestionAnswer;

public final class AnswerSheetAdapter extends ItemListAdapter {
	private Context context1;

	public AnswerSheetAdapter(Context context) {
		super(context);
		context1 = context;
	}

	private boolean showAnswer;

	/**
	 * Affects only cells bound after the call; the adapter is not notified here, so the caller
	 * must refresh the list.
	 */
	public void setShowAnswer(boolean enable) {
		showAnswer = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerViewHolder holder;
		TypedValue value;
		int color;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_answer_sheet, parent, false);
			holder = new AnswerViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.answer);
			holder.view = convertView.findViewById(R.id.container);
			convertView.setTag(holder);

		} else {
			holder = (AnswerViewHolder) convertView.getTag();
		}

		QuestionAnswer answer = (QuestionAnswer) getItem(position);
		String currentAnswer = answer.getUserAnswer();
		// equalsIgnoreCase returns false for a null user answer, so an unanswered item is never
		// counted correct; e.g. "a" matches "A".
		boolean correct = answer.getAnswerText().equalsIgnoreCase(currentAnswer);
		value = new TypedValue();
		// Before answers are revealed, any non-empty answer gets the correct color, so the sheet
		// only shows which items were answered.
		if (!showAnswer) {
			if (TextUtils.isEmpty(currentAnswer)) {
				context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetEmpty, value, true);
				color = value.resourceId;
			} else {
				context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetCorrect, value, true);
				color = value.resourceId;
			}
		} else {
			if (answer.isSubjective()) {
				if (TextUtils.isEmpty(currentAnswer)) { // 未作答
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetEmpty, value, true);
					color = value.resourceId;
				} else if (Integer.parseInt(currentAnswer) > 0) {
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetCorrect, value, true);
					color = value.resourceId;
				} else {
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetWrong, value, true);
					color = value.resourceId;
				}
			} else {
				// 选择题
				if (TextUtils.isEmpty(currentAnswer)) { // 未作答
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetEmpty, value, true);
					color = value.resourceId;
				} else if (correct) {
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetCorrect, value, true);
					color = value.resourceId;
				} else {
					context1.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetWrong, value, true);
					color = value.resourceId;
				}
			}
		}
		holder.view.setBackgroundResource(color);

		// Numbering is one-based: position 0 shows "1".
		holder.textView.setText(String.valueOf(position + 1));

		// selectableItemBackground gives the number a pressed highlight, and clipping the
		// container to its outline keeps that highlight inside its shape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 设置点击水波效果
			holder.view.setClipToOutline(true);

			TypedValue typedValue = new TypedValue();
			context1.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

			holder.textView.setBackgroundResource(typedValue.resourceId);
		}

		return convertView;
	}
}
