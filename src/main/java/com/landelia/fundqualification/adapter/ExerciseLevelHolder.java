package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Collection of Group View of the exercise type.
 */
final class ExerciseLevelHolder
{
    TextView name;
    ImageView icon;
    TextView lockedLabel;
    View underLine;

    /**
     * Fields are assigned in getGroupView. The adapter argument is not kept.
     */
    ExerciseLevelHolder(ExerciseBookAdapter adapter)
    {
    }
}
