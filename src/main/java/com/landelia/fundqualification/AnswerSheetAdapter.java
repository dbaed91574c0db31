/*
 * Fills an answer-sheet grid with one numbered cell per question and colors each cell from the
 * activity's stats object. A question with no entry is shown as empty, a value of 1 as correct,
 * and any other value as wrong. The holder is stored in the view tag, so a recycled view skips the
 * TextView lookup.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.adapter.ItemListAdapter;

final class AnswerSheetAdapter extends ItemListAdapter {

    private ExerciseAnswerSheetActivity activity;

    public AnswerSheetAdapter(ExerciseAnswerSheetActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The cell count follows activity.questionCount at the moment the grid asks for it.
        return activity.questionCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerSheetViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_answer_sheet, parent, false);
            holder = new AnswerSheetViewHolder(this);
            holder.answerText = (TextView) convertView.findViewById(R.id.answer);
            convertView.setTag(holder);
        }
        else {
            holder = (AnswerSheetViewHolder) convertView.getTag();
        }


        TypedValue typedValue = new TypedValue();
        // Stats keys are the zero-based position as text, while the label is one-based. For
        // example, position 4 reads key "4" and shows 5.
        String key = String.valueOf(position);
        if (!activity.stats.has(key))
            activity.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetEmpty, typedValue, true);
        else {
            if (activity.stats.optInt(key) == 1)
                activity.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetCorrect, typedValue, true);
            else
                activity.getTheme().resolveAttribute(R.attr.bgColorAnswerSheetWrong, typedValue, true);
        }
        // resolveAttribute with resolveRefs set to true yields the drawable resource that the
        // theme attribute points to. The one TypedValue carries whichever of the three branches
        // ran.
        holder.answerText.setBackgroundResource(typedValue.resourceId);
        holder.answerText.setText(String.valueOf(position + 1));

        return convertView;
    }
}
