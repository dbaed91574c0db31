package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touch events on the view it is set on.
 */
final class ChallengeTouchBlocker implements View.OnTouchListener {
	/**
	 * @param theActivity Current activity.
	 */
	ChallengeTouchBlocker(ChallengeActivity theActivity) {
	}

	/**
	 * Consumes the event.
	 * @param view Web view.
	 * @param event Touch event.
	 * @return true.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning true keeps the view from scrolling or reacting to taps; the constructor's
		// activity is not kept.
		return true;
	}
}
