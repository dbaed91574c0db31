/*
 * Dialog button handler that sets result code 2 on MorePatternsActivity and finishes it, so that
 * its caller receives that code.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class MorePatternsExitListener implements DialogInterface.OnClickListener {
    private MorePatternsActivity activity;

    MorePatternsExitListener(MorePatternsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.setResult(2);
        this.activity.finish();
    }
}
