package com.landelia.fundqualification;

import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Animates the result stars.
 */
final class ResultStarsRunnable implements Runnable
{
    private ChallengeResultActivity activity;

    ResultStarsRunnable(ChallengeResultActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Runnable method, for showing the animation of the stars.
     */
    public final void run()
    {
        // 定时.
        this.activity.starProgress += 10;

        // Get Star Resource.
        TypedValue outValue = new TypedValue();
        // A star lights only on the exact tick its progress value is hit, and only if the score
        // meets that star's share of questionCount.
        this.activity.getTheme().resolveAttribute(R.attr.iconChallengeStarYellow, outValue, true);

        // Show the passed star.
        if (this.activity.starProgress == 600 && this.activity.correctCount >= this.activity.questionCount * 0.6)
        {
            ImageView starOne = (ImageView) this.activity.findViewById(R.id.star_one);
            starOne.setImageResource(outValue.resourceId);
        }

        // Show the good star.
        if (this.activity.starProgress == 1200 && this.activity.correctCount >= this.activity.questionCount * 0.8)
        {
            ImageView starTwo = (ImageView) this.activity.findViewById(R.id.star_two);
            starTwo.setImageResource(outValue.resourceId);
        }

        // Show the max star.
        if (this.activity.starProgress == 1800 && this.activity.correctCount >= this.activity.questionCount)
        {
            ImageView starThree = (ImageView) this.activity.findViewById(R.id.star_three);
            starThree.setImageResource(outValue.resourceId);
        }

        // Continue until the progress reaches the score.
        if (this.activity.starProgress * this.activity.questionCount < this.activity.correctCount * 1800)
        {
            // Keep going while elapsedSeconds/1800 < correct/count, cross-multiplied to avoid
            // division. E.g. 7 of 10 correct runs until elapsedSeconds reaches 1260, so star one
            // lights at 600 and star two at 1200 is skipped because 7 < 8.
            this.activity.handler.postDelayed(this.activity.starsRunnable, 5);
        }
    }
}
