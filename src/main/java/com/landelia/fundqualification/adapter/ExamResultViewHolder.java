/*
 * Caches the title and score views of one exam result row.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class ExamResultViewHolder {
    TextView title;
    TextView content;
}
