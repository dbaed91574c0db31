/*
 * Drives a challenge round's timed screen on the main thread by reacting to numbered messages: 100
 * advances the question counter, 101 moves to the next question or ends the challenge, 102 is a
 * countdown tick worth 20 units, and 103 and 104 add and remove a full-window overlay. It reads
 * and writes the activity's fields directly, so the activity holds all shared state. Only a weak
 * reference to the activity is kept, and a message that arrives after the activity is gone does
 * nothing.
 */
package com.landelia.fundqualification;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

final class ChallengeHandler extends Handler
{
    /**
     * Weak, so queued messages don't keep a finished activity alive; get() can return null.
     */
    private WeakReference activityRef;

    /**
     * Constructor
     *
     * @param activity Challenge Activity
     */
    public ChallengeHandler(ChallengeActivity activity)
    {
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Handler Method.
     *
     * @param msg Message
     */
    public final void handleMessage(Message msg)
    {
        ChallengeActivity activity = (ChallengeActivity) this.activityRef.get();
        if (activity != null)
        {
            switch(msg.what)
            {
                case 100:
                    activity.questionIndex++;
                    // Shows how many questions remain after the increment: with 10 questions and
                    // the index now at 3, the label reads 7.
                    activity.leftQuestionText.setText(String.valueOf(activity.questionCount - activity.questionIndex));
                    break;
                case 101:
                    // An index at or past the count means every question was shown; otherwise the
                    // timer resets before the next question loads.
                    if (activity.questionIndex >= activity.questionCount)
                    {
                        activity.finishChallenge();
                    }
                    else
                    {
                        activity.resetTimerProgress(true);
                        activity.loadCurrentQuestion();
                    }
                    break;
                case 102:  // 开始前的倒计时.
                    // A tick may still be queued when the countdown ends; it only counts on.
                    activity.answerTicks += 20;
                    // When answerTicks reaches 4000, hide the pause layer, show the page, start
                    // the round and stop the countdown task.
                    if (activity.answerTicks == 4000)
                    {
                        activity.findViewById(R.id.layout_pause).setVisibility(View.GONE);
                        activity.webView.setVisibility(View.VISIBLE);
                        activity.resumeChallenge();
                        activity.showFontTutorialIfNeeded();
                        activity.resetTimerProgress(true);
                        activity.countdownTask.cancel();
                    }
                    else if (activity.answerTicks % 1000 == 0)
                    {
                        // The label changes only on whole seconds: 1000 gives
                        // (4000-1000-1000)/1000 = 2, 2000 gives 1, and 3000 shows GO!.
                        if (activity.answerTicks < 3000)
                            activity.readyText.setText(String.valueOf((4000 - activity.answerTicks - 1000) / 1000));
                        else
                            activity.readyText.setText("GO!");
                    }
                    break;
                case 103:  // 显示计时遮罩.
                    activity.roundStopped = true;
                    // The overlay view is built once and reused on later timeouts.
                    if (activity.readyLayer == null) {
                        activity.readyLayer = new View(activity);
                        activity.readyLayer.setBackgroundColor(ContextCompat.getColor(activity, R.color.timeout_layer));
                    }
                    // Not focusable and not touchable, so input passes through to the window
                    // underneath while the round is stopped.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSLUCENT);
                    activity.getWindowManager().addView(activity.readyLayer, layoutParams);
                    break;
                case 104:  // 移除计时遮罩.
                    // removeView throws if the layer is not attached, so a failure here is only
                    // logged.
                    try {
                        activity.roundStopped = false;
                        activity.getWindowManager().removeView(activity.readyLayer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }
}
