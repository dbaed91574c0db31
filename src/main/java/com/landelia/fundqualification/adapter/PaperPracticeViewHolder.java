package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached views of one exam row. Fields are assigned in getView; the adapter argument is not kept.
 */
final class PaperPracticeViewHolder {
    TextView practiceName;
    TextView practiceTime;
    TextView practiceDownload;
    TextView practiceRecord;
    TextView practiceStart;
    TextView numberExam;
    TextView numberDefeat;
    TextView examTime;
    View layoutHidden;
    View hiddenDivider;
    View statisticsInfo;
    ImageView icMore;

    PaperPracticeViewHolder(PaperPracticeAdapter adapter) {
    }
}
