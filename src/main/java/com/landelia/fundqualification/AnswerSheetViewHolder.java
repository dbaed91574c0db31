/*
 * Holds a grid cell's TextView so that recycled views skip the lookup.
 */
package com.landelia.fundqualification;

import android.widget.TextView;

final class AnswerSheetViewHolder {

    TextView answerText;

    AnswerSheetViewHolder(AnswerSheetAdapter adapter) {

    }
}
