/*
 * Widens the challenge stage bar as its animator runs.
 */
package com.landelia.fundqualification;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class ChallengeProgressUpdater implements ValueAnimator.AnimatorUpdateListener {
    private ChallengeActivity activity;

    ChallengeProgressUpdater(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams layoutParams = this.activity.findViewById(R.id.progress_stage).getLayoutParams();
        // The width is the start width plus the animated share of the offset; stageWidth 100,
        // stageOffset 60 and fraction 0.5 give 130.
        layoutParams.width = this.activity.stageWidth
                + (int) (this.activity.stageOffset * valueAnimator.getAnimatedFraction());
        this.activity.progressStage.setLayoutParams(layoutParams);
    }
}
