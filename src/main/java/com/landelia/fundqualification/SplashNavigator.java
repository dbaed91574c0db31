package com.landelia.fundqualification;

import android.content.Intent;

import com.landelia.fundqualification.model.UserSession;

final class SplashNavigator implements Runnable {
	private SplashActivity activity;

	SplashNavigator(SplashActivity splashActivity) {
		this.activity = splashActivity;
	}

	/**
	 * If the user session is loaded, goes to home activity. Otherwise goes to tour activity.
	 */
	@Override
	public final void run() {
		Intent intent;

		if (UserSession.getInstance().isLoaded())
			intent = new Intent(this.activity, HomeActivity.class);
		else
			intent = new Intent(this.activity, TourActivity.class);
		activity.startActivity(intent);
		// Finishes the splash so Back from the next screen does not return to it.
		activity.finish();
	}
}
