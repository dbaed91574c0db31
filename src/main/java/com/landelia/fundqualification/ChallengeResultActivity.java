/*
 * Shows the outcome of a finished level challenge and hands the player's next choice back to the
 * caller. The counts and the mission, chapter and level ids come from the launching intent, and
 * the level is looked up in the user session. A score of at least 60% of the questions gets the
 * passed styling; anything lower gets the failed styling. Once the window first gains focus, a
 * delayed star animation starts. Retry and next-level both finish with RESULT_OK, returning
 * chapter and level ids. The ranking and mistake buttons open other screens without finishing this
 * one.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.CircleProgressBar;

@SuppressLint("InflateParams")
public class ChallengeResultActivity extends BaseActivity {

	/**
	 * Number of questions answered correctly, read from the CORRECT_COUNT extra.
	 */
	int correctCount;
	/**
	 * Total number of questions. After onCreate's fallbacks it is never zero, so the percentage
	 * division is safe.
	 */
	int questionCount;
	private int missionId;
	private int chapterId;
	private int levelId;

	private LevelGroup levelGroup;
	private ExamInfo exam;
	private LevelInfo level;
	private TextView resultText;
	private Button nextButton;
	private View bgImage;
	private CircleProgressBar circleProgress;
	Handler handler;

	/**
	 * Posted once, from onWindowFocusChanged, through handler. onDestroy removes it so it cannot
	 * run after the activity is gone.
	 */
	Runnable starsRunnable = new ResultStarsRunnable(this);
	/**
	 * Reset to 0 just before starsRunnable is first posted.
	 */
	int starProgress;
	/**
	 * Set only after the level lookup succeeds, so the focus callback never touches a null handler
	 * on an activity that is already finishing.
	 */
	private boolean pendingStart;
	ResultDialogClickListener dialogListener;
	Dialog dialog;

	public ChallengeResultActivity() {
		dialogListener = new ResultDialogClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_result);

		Intent intent = getIntent();
		correctCount = intent.getIntExtra("CORRECT_COUNT", 0);
		questionCount = intent.getIntExtra("QUESTION_COUNT", 0);
		// The question count falls back first to the size of the shared course list. If that is
		// also 0, it falls back to 30 when more than 15 answers were correct and to 15 otherwise.
		// For example, 18 correct gives 30 and 10 correct gives 15.
		if (questionCount == 0 && AppUtils.getInstance().getCourses() != null) {
			questionCount = AppUtils.getInstance().getCourses().size();
		}
		if (questionCount == 0) {
			questionCount = correctCount > 15 ? 30 : 15;
		}
		missionId = intent.getIntExtra("MISSION_ID", 0);
		chapterId = intent.getIntExtra("CHAPTER_ID", 0);
		levelId = intent.getIntExtra("LEVEL_ID", 0);
		exam = UserSession.getInstance().findPosition(missionId);
		// An unknown mission or chapter ends the activity before any view is bound.
		if (exam != null && exam.findChapter(chapterId) != null) {
			level = exam.findChapter(chapterId).findLevel(levelId);
		} else {
			showToast(R.string.unknown_error);
			finish();
			return;
		}

		handler = new Handler();
		pendingStart = true;

		initTitleBar();
		enableHomeUp();

		setActionBarTitle(getString(R.string.level_name, levelId, level.getName()));

		levelGroup = exam.findChapter(chapterId);
		resultText = (TextView) findViewById(R.id.text_result);
		nextButton = (Button) findViewById(R.id.btn_next);
		bgImage = findViewById(R.id.bg_img);
		
		//未完成前不能进入下一关
		if ((level.getType() == 2) || (correctCount < 0.6 * questionCount)) {
			nextButton.setEnabled(false);
		}

		circleProgress = (CircleProgressBar) findViewById(R.id.circle_progress);
		TextView progress = (TextView) findViewById(R.id.progress);
		circleProgress.setTextView(progress);

        if (questionCount == 0) {
            showToast(R.string.unknown_error);
            finish();
            return;
        }
        // Integer percentage for the ring, for example 12 * 100 / 20 = 60.
        circleProgress.setProgress(correctCount * 100 / questionCount);

		// 仅类型为2的关卡显示排行榜入口
		findViewById(R.id.button2).setVisibility(level.getType() == 2 ? View.VISIBLE : View.GONE);

		// 设置显示样式
		TypedValue value = new TypedValue();
		if (correctCount >= 0.6 * (questionCount)) { // 及格
			// Only a perfect score replaces the layout's default passed text.
			if (correctCount >= questionCount) {
				resultText.setText(R.string.great);
			}

			getTheme().resolveAttribute(R.attr.textColorChallengeResultPassed, value, true);
			resultText.setTextColor(ContextCompat.getColor(this, value.resourceId));
			progress.setTextColor(ContextCompat.getColor(this, value.resourceId));
			getTheme().resolveAttribute(R.attr.bgImgResultSunshine, value, true);
		} else {
			TypedValue progressColor = new TypedValue();
			TypedValue bgProgressColor = new TypedValue();
			getTheme().resolveAttribute(R.attr.ColorChallengeResultProgressBarNotPassed, progressColor, true);
			getTheme().resolveAttribute(R.attr.bgColorChallengeResultProgressBarNotPassed, bgProgressColor, true);
			circleProgress.setColors(ContextCompat.getColor(this, progressColor.resourceId), ContextCompat.getColor(this, bgProgressColor.resourceId));
			resultText.setText(R.string.try_harder);
			getTheme().resolveAttribute(R.attr.bgImgRain, value, true);
		}

		bgImage.setBackgroundResource(value.resourceId);
		// 设置背景高度，按照比例弄
		ViewGroup.LayoutParams params = bgImage.getLayoutParams();
		// The background height is 47% of the larger screen dimension, so its proportion does not
		// depend on the layout.
		params.height = (int) (AppUtils.getInstance().getScreenMax() * 0.47);
		bgImage.setLayoutParams(params);

		((TextView) findViewById(R.id.correct_ratio)).setText(getString(R.string.level_result_current_correct, questionCount, correctCount, questionCount - correctCount));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending callback keeps the star animation from running after destruction.
		// handler can be null here because onCreate may have returned before creating it.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the activity with no result. Held-key repeats
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times, so the pendingStart flag makes the animation start exactly
		// once, 400 ms after the first focus event.
		if (pendingStart) {
			starProgress = 0;
			handler.postDelayed(starsRunnable, 400);
			pendingStart = false;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
            // Offline with a negative downloaded map version for this mission, the player gets a
            // toast and stays on this screen.
            if (!RequestManager.isNetworkAvailable() &&
                    MissionDatabase.getInstance().downloadedMapVersion(missionId) < 0) {
                showNoNetworkToast();
                break;
            }
			MobclickAgent.onEvent(this, "ChallengeResultRetry");
			// 再次挑战
			finishWithResult(false);
			break;
		case R.id.btn_next:
            if (!RequestManager.isNetworkAvailable() &&
                    MissionDatabase.getInstance().downloadedMapVersion(missionId) < 0) {
                showNoNetworkToast();
                break;
            }
            MobclickAgent.onEvent(this, "ChallengeResultNextLevel");
			// 下一关
			finishWithResult(true);
			break;
		case R.id.button2:
			MobclickAgent.onEvent(this, "ToRankingList");
			Intent intent = new Intent(this, RankingListActivity.class);
			intent.putExtra("MISSION_ID", missionId);
			intent.putExtra("CHAPTER_ID", chapterId);
			intent.putExtra("LEVEL_ID", levelId);
			startActivity(intent);
			break;
		case R.id.button3:
			MobclickAgent.onEvent(this, "ChallengeResultToExplain");
			Intent intent2 = new Intent(this, MistakeExplainActivity.class);
			intent2.putExtra("MISSION_ID", missionId);
			intent2.putExtra("LEVEL_ID", levelId);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the ids the caller should open next. If anything throws, the stack trace is printed
	 * and the activity stays open with no result set.
	 */
	private void finishWithResult(boolean isGoToNextLevel) {
		try {
			if (isGoToNextLevel) {
				// If the incremented level does not exist in the current chapter, only the chapter
				// id advances and levelId keeps its incremented value. For example, after the last
				// level 5 of chapter 2 this returns chapter 3, level 6.
				levelId++;
				// 本章没有这一关时进入下一章
				if (exam.findChapter(chapterId).findLevel(levelId) == null) {
					chapterId++;
				}
			}
			Intent intentResult = new Intent();
			intentResult.putExtra("CHAPTER_ID", chapterId);
			intentResult.putExtra("LEVEL_ID", levelId);
			setResult(RESULT_OK, intentResult);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
