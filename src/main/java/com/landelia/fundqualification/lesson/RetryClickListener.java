/*
 * Continue button of the not-on-Wi-Fi dialog: pressing it sends the classroom request through
 * enableHomeUp over the current connection.
 */
package com.landelia.fundqualification.lesson;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    private LessonListFragment2 fragment;

    RetryClickListener(LessonListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.enableHomeUp();
    }
}
