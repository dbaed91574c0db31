/*
 * On each run, advances the challenge's elapsed counters and progress bar, and ends the round at
 * the time limit.
 */
package com.landelia.fundqualification;

import java.util.TimerTask;

final class ChallengeTimerTask extends TimerTask {
	private ChallengeActivity activity;

	ChallengeTimerTask(ChallengeActivity challengeActivity) {
		super();

		this.activity = challengeActivity;
	}

	/**
	 * Updates progress bar and finishes the challenge after timeout.
	 */
	@Override
	public final void run() {
		// The counters hold while paused or once the round has stopped.
		if (!this.activity.paused && !this.activity.roundStopped) {
			this.activity.elapsedTicks += 20;
			this.activity.questionElapsed += 20;
			// Progress spans 0 to 2000, so 3000 of 60000 gives 100. A timeLimit of 0 fails the
			// first test, so the division is never reached.
			if (this.activity.elapsedTicks < this.activity.timeLimit && this.activity.elapsedTicks >= 0)
				this.activity.progressBar.setProgress(
					this.activity.elapsedTicks * 2000 / this.activity.timeLimit);
			else {
				this.activity.progressBar.setProgress(2000);
				this.activity.onTimeUp();
			}
		}
	}
}
