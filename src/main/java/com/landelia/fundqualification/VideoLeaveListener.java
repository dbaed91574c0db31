/*
 * Confirms leaving a video: exits fullscreen, records the event and then either exits the activity
 * or finishes the lesson.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

final class VideoLeaveListener implements DialogInterface.OnClickListener {
	private VideoActivity activity;

	VideoLeaveListener(VideoActivity videoActivity) {
		this.activity = videoActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VideoActivity.setFullscreen(this.activity, false);
		MobclickAgent.onEvent(this.activity, "MakeSureLeaveVideo");
		// With the study finished, the activity exits; otherwise finishLesson is called instead.
		if (this.activity.studyFinished)
			this.activity.exitActivity();
		else
			VideoActivity.finishLesson(this.activity);
	}
}
