/*
 * Caches one exercise-type row's views, filled by ExerciseBookAdapter.getChildView at inflation
 * and read back from the row's tag on reuse.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Collection of Child View of the exercise type.
 */
final class ExerciseTypeHolder
{
    TextView name;
    TextView questionCount;
    ImageView icon;
    ImageButton practiceButton;
    View underLine;

    ExerciseTypeHolder(ExerciseBookAdapter adapter)
    {
    }
}
