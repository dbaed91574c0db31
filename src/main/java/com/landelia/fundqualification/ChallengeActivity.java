/*
 * Runs one timed quiz level: it loads the level's questions, shows them one at a time in a web
 * view and scores the answers into stars. Questions come from a shared course list or saved state
 * at creation, and later from the server or an on-device database through requestQuestions and
 * loadQuestions. Each answer or time-out is recorded into the answers array, and a handler is
 * messaged to move on to the next question. At the end, finishChallenge grades the round and
 * either hands the result to a runnable when online or stores it locally in submitResult. The
 * result page then sends back the next chapter and level, and the next round starts from there.
 */
package com.landelia.fundqualification;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.dialog.AdjustFontTutorialDialog;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.ChallengeWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ChallengeActivity extends BaseActivity implements View.OnClickListener {

	public static final String PARAM_CHAPTER_ID = "CHAPTER_ID";
	public static final String PARAM_LEVEL_ID = "LEVEL_ID";
	private static final String PARAM_LEVEL_TYPE = "LEVEL_TYPE";
	public static final String PARAM_MISSION_ID = "MISSION_ID";
	private static final String PARAM_QUESTIONS = "QUESTIONS";

	/**
	 * Request code for the result page; onActivityResult uses the level it returns to start the
	 * next round.
	 */
	private static final int REQUEST_NEXT_LEVEL = 5;

	/**
	 * Handler message codes; scheduleNextTick sends TICK_SHOW_PROGRESS at once and
	 * TICK_HIDE_PROGRESS after a delay, and pause or resume drops or re-sends the delayed one.
	 */
	private static final int TICK_HIDE_PROGRESS = 101;
	private static final int TICK_SHOW_PROGRESS = 100;

	ChallengeWebView webView;
	ProgressBar progressBar;
	ChallengeHandler handler;
	TextView leftQuestionText, readyText;
	ChallengeTimerTask2 countdownTask;
	View readyLayer;

	private TextView currentText;
	View progressStage;

	private Timer timer;

	private LevelInfo level;

	int timeLimit;

	private JSONArray answers;

	/**
	 * Built in onCreate by decoding encodedSuffix as UTF-8, and appended only in debuggable builds
	 * to the text of the correct option.
	 */
	private String answerSuffix;

	private List questions;
	private int missionId;

	private int levelId;
	private int chapterId;
	private int levelType;

	/**
	 * Pixel sizes measured in onWindowFocusChanged; they stay 0 until the layout has been
	 * measured, so progress drawn before that sits at the start of the bar.
	 */
	private int progressWidth;
	private int milestoneWidth;
	private int milestoneOffset;
	private View milestone1View;
	private View milestone2View;
	private View milestone3View;

	/**
	 * Set by finishChallenge and read by submitResult, so it must be computed before the result is
	 * stored.
	 */
	private int stars = 0;

	/**
	 * Position of the current question in questions; onAnswered and onTimeUp compare it with
	 * questionCount to decide between recording an answer and finishing.
	 */
	int questionIndex = 0;
	int elapsedTicks;
	boolean paused;
	boolean roundStopped;
	int questionElapsed;
	int answerTicks;
	int stageOffset = 0;
	int stageWidth = 0;
	private int currentTextWidth;
	int correctCount;
	int questionCount = 0;

	private final byte[] encodedSuffix = new byte[] { -16, -97, -103, -117, -16, -97, -103, -119, -16, -97, -104, -115, -16, -97, -104, -69 };

	private View.OnTouchListener pauseTouchListener = new ChallengeTouchBlocker(this);
	private TimerTask tickTask = new ChallengeTimerTask(this);
	private ValueAnimator.AnimatorUpdateListener animationListener = new ChallengeProgressUpdater(this);

	/**
	 * Moves the orange bar and the count label to passCount out of questionCount and recolours the
	 * three milestones at 60%, 80% and 100%. For example, with progressWidth 300, milestoneWidth
	 * 20, stageWidth 40, 5 passed of 10: stageOffset = 280*5/10 + 20 - 40 = 140, so the bar
	 * becomes 180 wide.
	 */
	void updateProgress(int passCount, boolean animated) {
		// Treats an empty question list as one question so the divisions below never divide by
		// zero.
		final int total = questionCount > 0 ? questionCount : 1;
		// Uses the label width as a fallback while the stage view has not been laid out and
		// reports width 0.
		stageWidth = progressStage.getWidth() > 0 ? progressStage.getWidth() : currentTextWidth;
		// Multiplies before dividing so integer division does not drop the fraction: 280*5/10
		// gives 140, while 280*(5/10) would give 0.
		stageOffset = (progressWidth - milestoneWidth) * passCount / total + milestoneWidth - stageWidth;
		if (animated) {
			// With a single value the animator adds nothing of its own; animationListener receives
			// each frame.
			ValueAnimator valueAnimation = ValueAnimator.ofInt(1);
			valueAnimation.addUpdateListener(animationListener);
			valueAnimation.start();
		} else {
			View layout = findViewById(R.id.progress_stage);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			layoutParams.width = stageWidth + stageOffset;
			progressStage.setLayoutParams(layoutParams);
		}

		currentText.setVisibility(View.VISIBLE);
		currentText.setText("" + passCount);
		if (animated) {
			// Slides the label along milestoneOffset in the same proportion; with milestoneOffset
			// 275 and 5 of 10 passed it moves to 137.
			currentText.animate().translationX(this.milestoneOffset * passCount / total).start();
		} else {
			currentText.setX(this.milestoneOffset * passCount / total);
		}
		// The label hides when it lands exactly on a milestone, where the milestone's own number
		// is already shown.
		if (passCount == this.questionCount * 0.6 || passCount == this.questionCount * 0.8 || passCount == this.questionCount) {
			currentText.setVisibility(View.GONE);
		}
		TypedValue milestoneShapeOrange = new TypedValue();
		TypedValue milestoneShapeGrey = new TypedValue();
		TypedValue iconStarPass = new TypedValue();
		TypedValue iconChallengeProgressStar = new TypedValue();
		getTheme().resolveAttribute(R.attr.bgShapeOrangeMilestonePassed, milestoneShapeOrange, true);
		getTheme().resolveAttribute(R.attr.bgShapeGrayMilestoneNotPassed, milestoneShapeGrey, true);
		getTheme().resolveAttribute(R.attr.iconStarPass, iconStarPass, true);
		getTheme().resolveAttribute(R.attr.iconChallengeProgressStar, iconChallengeProgressStar, true);

		// Each milestone turns orange with a passed star once passCount reaches its share; with 10
		// questions, 6 passes light the first, 8 the second and 10 the third.
		milestone1View.setBackgroundResource(passCount >= total * 0.6 ? milestoneShapeOrange.resourceId : milestoneShapeGrey.resourceId);
		((ImageView) findViewById(R.id.milestone1)).setImageResource(passCount >= total * 0.6 ? iconStarPass.resourceId : iconChallengeProgressStar.resourceId);
		milestone2View.setBackgroundResource(passCount >= total * 0.8 ? milestoneShapeOrange.resourceId : milestoneShapeGrey.resourceId);
		((ImageView) findViewById(R.id.milestone2)).setImageResource(passCount >= total * 0.8 ? iconStarPass.resourceId : iconChallengeProgressStar.resourceId);

		milestone3View.setBackgroundResource(passCount >= total ? milestoneShapeOrange.resourceId : milestoneShapeGrey.resourceId);
		((ImageView) findViewById(R.id.milestone3)).setImageResource(passCount >= total ? iconStarPass.resourceId : iconChallengeProgressStar.resourceId);
	}

	/**
	 * Entry point for a submitted answer; result 1 means correct. Answers that arrive while paused
	 * or between questions are ignored.
	 */
	final void onAnswered(String answer, int result) {
		if (!paused && !roundStopped) {
			if (questionIndex >= questionCount) {
				finishChallenge();
			} else {
				recordAnswer(answer, result);
				if (result == 1) {
					correctCount++;
					// Only correct answers post the auto-submit runnable; wrong ones just wait for
					// the next tick.
					runOnUiThread(new ChallengeAutoSubmitRunnable(this));
				}
				// Waits a full second before moving on, longer than the 200 ms after a time-out in
				// onTimeUp.
				scheduleNextTick(1000);
			}
		}
	}

	/**
	 * Replaces the question list from the "questions" array, stores it as the shared course list
	 * and restarts the round with the first question loaded. Any parse failure ends the activity
	 * with an error toast.
	 */
	private void loadQuestions(JSONObject response) {
		try {
			questions.clear();
			JSONArray array = response.optJSONArray("questions");
			for (int i = 0; i < array.length(); ++i) {
				QuestionAnswer questionAnswer = new QuestionAnswer(array.optJSONObject(i));
				questions.add(questionAnswer);
			}
			questionCount = questions.size();
			AppUtils.getInstance().saveCourses(questions);
			startRound(true);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.unknown_error);
			finish();
		}
	}

	/**
	 * Appends one entry with the question id, the answer if not empty, whether it was correct and
	 * the time taken, and clears the per-question timer. The answer is also stored on the question
	 * object.
	 */
	private void recordAnswer(String answer, int i) {
		if (questions == null || questionCount == 0) {
			finish();
			return;
		}
		try {
			QuestionAnswer question = (QuestionAnswer) questions.get(questionIndex);
			JSONObject jsonObject = new JSONObject();
			question.setUserAnswer(answer);
			jsonObject.put("id", question.getQuestionId());
			if (!TextUtils.isEmpty(answer)) {
				jsonObject.put("answer", answer);
			}
			jsonObject.put("correct", i == 1);
			// Integer division happens first: a questionElapsed of 4567 gives 45, then 4.5, so the
			// value keeps one decimal and is always rounded down.
			jsonObject.put("elapsed_time", Math.floor(questionElapsed / 100) / 10.0);
			answers.put(jsonObject);
			questionElapsed = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets every counter, the progress bar and the answers, then shows the ready overlay with
	 * "3" and starts a fresh countdown task every 20 ms. The round begins paused and the web view
	 * stays hidden until the countdown task changes that.
	 */
	private void startRound(boolean reload) {
		stopRound();
		questionIndex = 0;
		elapsedTicks = 0;
		correctCount = 0;
		updateProgress(correctCount, false);
		stars = 0;
		questionElapsed = 0;
		answers = new JSONArray();

		currentText.setText("0");
		currentText.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);

		try {
			TextView levelNameText = (TextView) findViewById(R.id.level_name);
			levelNameText.setText(this.getString(R.string.level_name, level.getId(), level.getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// reload is false only from onCreate, where the page has just been requested; later rounds
		// load the first question here.
		if (reload) {
			loadCurrentQuestion();
		}
		paused = true;
		answerTicks = 0;

		findViewById(R.id.layout_pause).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_pause_info).setVisibility(View.GONE);
		((TextView) findViewById(R.id.question_pass_through)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_encourage_word)).setVisibility(View.VISIBLE);
		readyText.setVisibility(View.VISIBLE);
		readyText.setText("3");
		webView.setVisibility(View.INVISIBLE);

		// Cancels any earlier countdown so a restart does not leave two countdowns running on the
		// same timer.
		if (countdownTask != null) {
			countdownTask.cancel();
		}

		countdownTask = new ChallengeTimerTask2(this);
		// The timer is nulled in onDestroy, so it is recreated here if needed.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(countdownTask, 0L, 20L);
	}

	/**
	 * Lets the round run again after stopRound; with reset true it also zeroes the elapsed ticks
	 * and the time bar.
	 */
	void resetTimerProgress(boolean reset) {
		roundStopped = false;
		if (reset) {
			this.elapsedTicks = 0;
			this.progressBar.setProgress(0);
		}
	}

	/**
	 * Looks up the level by mission, chapter and level id. If any lookup fails, level keeps its
	 * old value (null on first use) and the three ids are logged as analytics events.
	 */
	private void setLevel(int levelId) {
		this.levelId = levelId;
		try {
			level = UserSession.getInstance().findPosition(missionId).findChapter(this.chapterId).findLevel(this.levelId);
		} catch (Exception e) {
			MobclickAgent.onEvent(this, "ChallengeSetLevelFail", "MissionId=" + missionId);
			MobclickAgent.onEvent(this, "ChallengeSetLevelFail", "ChapterId=" + chapterId);
			MobclickAgent.onEvent(this, "ChallengeSetLevelFail", "LevelId=" + this.levelId);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the font tutorial only on the first challenge, then clears the setting so it never
	 * shows again.
	 */
	final void showFontTutorialIfNeeded() {
		if (AppUtils.getInstance().getBooleanSetting("NEW_TO_CHALLENGE", true)) {
			AdjustFontTutorialDialog dialog = new AdjustFontTutorialDialog();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(dialog, "dialog");
			fragmentTransaction.commitAllowingStateLoss();
			AppUtils.getInstance().putBooleanSetting("NEW_TO_CHALLENGE", false);
		}
	}

	/**
	 * Messages go to ChallengeHandler; the delayed TICK_HIDE_PROGRESS is the one pauseChallenge
	 * removes while the round is stopped.
	 */
	final void scheduleNextTick(int delay) {
		this.handler.sendEmptyMessage(TICK_SHOW_PROGRESS);
		this.handler.sendEmptyMessageDelayed(TICK_HIDE_PROGRESS, delay);
	}

	/**
	 * Looks up the views again after each setContentView and re-adds the shared web view under
	 * layout_bg. The timer bar's maximum is fixed at 2000 here.
	 */
	private void bindViews() {
		readyText = (TextView) findViewById(R.id.text_ready);
		progressBar = (ProgressBar) findViewById(R.id.progress_timer);
		progressBar.setMax(2000);
		milestone1View = findViewById(R.id.milestone1);
		milestone2View = findViewById(R.id.milestone2);
		milestone3View = findViewById(R.id.milestone3);

		progressStage = findViewById(R.id.progress_stage);
		leftQuestionText = (TextView) findViewById(R.id.text_left_question);
		currentText = (TextView) findViewById(R.id.text_current);

		findViewById(R.id.layout_pause_info).setOnTouchListener(pauseTouchListener);
		findViewById(R.id.layout_ready).setOnTouchListener(pauseTouchListener);

		((ViewGroup) findViewById(R.id.layout_bg)).addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Labels are rounded up to whole questions; with 10 questions they read 6, 8 and 10.
	 */
	private void layoutMilestones() {
		// Places each milestone at 60%, 80% and 100% of the track, minus one milestone width so
		// the last one stays inside the bar.
		milestone1View.setTranslationX((progressWidth - milestoneWidth) * 0.60f);
		milestone2View.setTranslationX((progressWidth - milestoneWidth) * 0.80f);
		milestone3View.setTranslationX(progressWidth - milestoneWidth);

		TextView milestone1Text = (TextView) findViewById(R.id.text_milestone1);
		TextView milestone2Text = (TextView) findViewById(R.id.text_milestone2);
		TextView milestone3Text = (TextView) findViewById(R.id.text_milestone3);

		// With 7 questions the labels read ceil(4.2)=5, ceil(5.6)=6 and 7.
		milestone1Text.setText("" + (int) Math.ceil(questionCount * 0.60));
		milestone1Text.setTranslationX((progressWidth - milestoneWidth) * 0.60f);

		milestone2Text.setText("" + (int) Math.ceil(questionCount * 0.80));
		milestone2Text.setTranslationX((progressWidth - milestoneWidth) * 0.80f);

		milestone3Text.setText("" + questionCount);
		milestone3Text.setTranslationX(progressWidth - milestoneWidth);
	}

	/**
	 * Shows the pause overlay with its info panel and hides the ready-countdown texts.
	 */
	private void pauseChallenge() {
		paused = true;
		readyText.setVisibility(View.GONE);
		findViewById(R.id.layout_pause).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_pause_info).setVisibility(View.VISIBLE);
		findViewById(R.id.question_pass_through).setVisibility(View.GONE);
		findViewById(R.id.text_encourage_word).setVisibility(View.GONE);
		// Between questions a TICK_HIDE_PROGRESS may be pending; removing it stops the next
		// question from appearing behind the pause screen.
		if (roundStopped) {
			handler.removeMessages(TICK_HIDE_PROGRESS);
		}
	}

	/**
	 * Hides the pause overlay and, if paused between questions, re-sends the removed tick after
	 * 100 ms so the round goes on.
	 */
	void resumeChallenge() {
		findViewById(R.id.layout_pause).setVisibility(View.GONE);
		if (roundStopped) {
			handler.sendEmptyMessageDelayed(TICK_HIDE_PROGRESS, 100);
		}
		paused = false;
		resetTimerProgress(false);
	}

	/**
	 * Builds the knowledge ids for the level: a type 1 level sends its own id, a type 2 level
	 * sends the ids of every other non-type-2 level in its chapter. Offline with downloaded
	 * mission data, questions are drawn locally; otherwise a request with code 10 goes out and its
	 * reply reaches loadQuestions through handleResponse.
	 */
	private void requestQuestions() {
		try {
			ExamInfo exam = UserSession.getInstance().findPosition(missionId);
			LevelGroup chapter = exam.findChapter(chapterId);
			levelType = level.getType();
			JSONArray jsonArray = new JSONArray();
			if (level.getType() == 1) {
				jsonArray.put(level.getKnowledgeId());
			} else if (level.getType() == 2) {
				List<LevelInfo> chapterLevels = chapter.getLevels();
				Iterator<LevelInfo> iterator = chapterLevels.iterator();
				while (iterator.hasNext()) {
					LevelInfo levelInfo = iterator.next();
					if (levelInfo.getType() != 2) {
						jsonArray.put(levelInfo.getKnowledgeId());
					}
				}
			}

			// Offline without downloaded data falls through to the network request, whose failure
			// is then handled in onErrorResponse.
			if (!RequestManager.isNetworkAvailable()) {
				MissionDatabase.getInstance();
				if (MissionDatabase.downloadedMapVersion(missionId) > 0) {
					JSONArray jsonArray1 = MissionDatabase.getInstance().drawRandomQuestions(jsonArray, level.getQuestions(), exam.getQuestionTypes());
					JSONObject jsonObject1 = new JSONObject();
					// Wraps the local questions in the same shape as a server reply so both paths
					// share loadQuestions.
					jsonObject1.put("questions", jsonArray1);
					loadQuestions(jsonObject1);
					return;
				}
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("map_id", missionId);
			jsonObject.put("knowledge_ids", jsonArray);
			jsonObject.put("supported_version", 1);
			jsonObject.put("question_number", level.getQuestions());
			jsonObject.put("question_types", exam.getQuestionTypes());
			jsonObject.put("token", UserSession.getInstance().getToken());
			sendRequest(jsonObject, 10);
		} catch (Exception e) {
			showToast(R.string.unknown_error);
			finish();
			e.printStackTrace();
		}
	}

	final void stopRound() {
		elapsedTicks = 0;
		roundStopped = true;
	}

	/**
	 * Shows the question at questionIndex in the web view by calling the page's init function, and
	 * updates the remaining-count label. Does nothing once every question has been shown.
	 */
	final void loadCurrentQuestion() {
		try {
			if (questionIndex >= questionCount) { return; }

			leftQuestionText.setText(String.valueOf(questionCount - questionIndex));

			if (AppUtils.getInstance().isDebuggable()) {
				try {
					QuestionAnswer questionAnswer = (QuestionAnswer) questions.get(questionIndex);
					JSONArray jsonArray = questionAnswer.getSelections();

					// Append the marker to the text of the correct option
					for (int i = 0; i < jsonArray.length(); i++) {
						String s = jsonArray.optJSONObject(i).optString("mark");
						String s2 = jsonArray.optJSONObject(i).optString("value");
						if (questionAnswer.getAnswerText().equals(s)) {
							s2 += this.answerSuffix;
							jsonArray.optJSONObject(i).put("value", s2);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			JSONObject question = ((QuestionAnswer) questions.get(questionIndex)).getJson();
			// When offline or when every image of the question is already cached, the cache
			// directory is passed as a second argument so the page can use local copies.
			if (!RequestManager.isNetworkAvailable() || AppUtils.imagesCached(question.toString())) {
				String cacheDir = AppUtils.getInstance().getImageCacheDir();
				// The question JSON is inserted as a JavaScript object literal in the call.
				webView.loadUrl("javascript:init(" + question + ", '" + cacheDir + "')");
			} else {
				webView.loadUrl("javascript:init(" + question + ")");
			}
			webView.onQuestionLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a question's time runs out: stops the round, records an empty wrong answer and
	 * moves on after 200 ms, or finishes if no questions remain.
	 */
	final void onTimeUp() {
		handler.sendEmptyMessage(103);
		handler.sendEmptyMessageDelayed(104, 200L);
		stopRound();
		if (questionIndex >= questionCount) {
			finishChallenge();
		} else {
			recordAnswer("", 0);
			scheduleNextTick(200);
		}
	}

	/**
	 * Returns the current level id to the caller and closes the screen; used both by the exit
	 * button and by a result page that returns no data.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra(PARAM_LEVEL_ID, this.levelId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Counts correct entries in answers and grades them: all correct gives 3 stars, at least 80%
	 * gives 2, at least 60% gives 1, else 0. With 10 questions, 8 correct gives 2 stars and 5
	 * gives none.
	 */
	final void finishChallenge() {
		stopRound();
		JSONObject resultParam = new JSONObject();
		JSONObject levelParam = new JSONObject();
		try {
			int correctCount = 0;
			for (int i = 0; i < answers.length(); ++i) {
				if (answers.optJSONObject(i).optBoolean("correct")) {
					correctCount++;
				}
			}

			if (correctCount == questionCount) {
				stars = 3;
			} else if (correctCount >= questionCount * 0.80) {
				stars = 2;
			} else if (correctCount >= questionCount * 0.60) {
				stars = 1;
			} else {
				stars = 0;
			}

			levelParam.put("level_id", this.levelId);
			levelParam.put("chapter_id", this.chapterId);
			levelParam.put("questions", answers);
			levelParam.put("star", stars);
			levelParam.put("type", levelType);
			resultParam.put("data", levelParam);
			resultParam.put("token", UserSession.getInstance().getToken());
			resultParam.put("map_id", missionId);
			// Online, the full result with token and mission id goes to ChallengeDelayedRunnable;
			// offline it is saved locally instead.
			if (RequestManager.isNetworkAvailable()) {
				runOnUiThread(new ChallengeDelayedRunnable(this, resultParam));
			} else {
				submitResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the level result for a later upload, stores mistakes and folds the round into the
	 * saved level and mission totals, then opens the result page even if saving failed.
	 */
	private void submitResult() {
		JSONObject levelParam = new JSONObject();
		try {
			levelParam.put("level_id", this.levelId);
			levelParam.put("chapter_id", this.chapterId);
			levelParam.put("questions", answers);
			levelParam.put("star", stars);
			levelParam.put("type", levelType);
			MissionDatabase.getInstance().addPendingSubmit(missionId, levelParam);
			MissionDatabase.getInstance().saveMistakes(answers, missionId, this.level.getKnowledgeId());
			double secondsUsed = 0.0;
			if (answers != null) {
				for (int i = 0; i < answers.length(); i++) {
					secondsUsed += answers.optJSONObject(i).optDouble("elapsed_time");
				}
			}

			ExamInfo exam = UserSession.getInstance().findPosition(missionId);

			level.setElapsedTime(level.getElapsedTime() + (int) secondsUsed);
			level.setMaxCorrect(Math.max(level.getMaxCorrect(), correctCount));

			// Only gains count toward the mission's total: a level that had 1 star and now gets 3
			// adds 2, while a later 0-star round adds nothing and keeps the level's 1 star.
			int addedStarCount = 0;
			if (stars > level.getStar()) {
				addedStarCount = stars - level.getStar();
			}
			level.setStar(Math.max(level.getStar(), stars));
			exam.setTotalCorrect(exam.getTotalCorrect() + correctCount);
			exam.setTotalQuestions(exam.getTotalQuestions() + questionCount);
			exam.setTotalStar(addedStarCount + exam.getTotalStar());
			exam.setTotalTime(exam.getTotalTime() + (int) secondsUsed);
			// The mission's current level moves to this one only when at least one star was
			// earned.
			if (stars > 0) {
				exam.setCurrentLevel(levelId);
			}
			MissionDatabase.getInstance().saveMissionWithLevels(exam);

		} catch (Exception e) {
			e.printStackTrace();
		}
		openResultPage();
	}

	/**
	 * Passes the ids and the correct and total counts to the result page and waits for its reply
	 * under REQUEST_NEXT_LEVEL.
	 */
	private void openResultPage() {
		Intent intent = new Intent(this, ChallengeResultActivity.class);
		intent.putExtra(PARAM_MISSION_ID, this.missionId);
		intent.putExtra(PARAM_CHAPTER_ID, this.chapterId);
		intent.putExtra(PARAM_LEVEL_ID, this.levelId);
		int correct = 0;
		for (int i = 0; i < this.answers.length(); ++i) {
			correct += this.answers.optJSONObject(i).optBoolean("correct") ? 1 : 0;
		}

		intent.putExtra("CORRECT_COUNT", correct);
		intent.putExtra("QUESTION_COUNT", this.questionCount);
		startActivityForResult(intent, REQUEST_NEXT_LEVEL);
	}

	/**
	 * Code 10 is the question request from requestQuestions. Code 11 carries updated progress,
	 * which is applied and saved before the result page opens; a null reply or unknown mission
	 * skips the save but still opens the page.
	 */
	@Override
	public final void handleResponse(Request success, JSONObject response) {
		switch (success.getCode()) {
			case 10:
				loadQuestions(response);
				break;
			case 11:
				ExamInfo exam = UserSession.getInstance().findPosition(missionId);
				if (exam != null && response != null) {
					exam.applyProgress(response.optJSONObject("progress"));
					MissionDatabase.getInstance().saveMissionWithLevels(exam);
				}
				openResultPage();
				break;
			default:
				break;
		}
		super.handleResponse(success, response);
	}

	/**
	 * Reloads the current question and then applies the stored font size (default 1) and night
	 * mode through the page's JavaScript functions.
	 */
	protected final void applyFontAndNightMode() {
		loadCurrentQuestion();
		int currentFontSize = AppUtils.getInstance().getIntSetting("CURRENT_FONT_SIZE", 1);
		webView.loadUrl("javascript:fsize_change(" + currentFontSize + ")");
		if (nightMode) {
			webView.loadUrl("javascript:nightMode()");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_NEXT_LEVEL:
				if (data == null) {
					finishWithResult();
					break;
				}
				chapterId = data.getIntExtra(PARAM_CHAPTER_ID, 0);
				setLevel(data.getIntExtra(PARAM_LEVEL_ID, 0));
				updateProgress(0, false);
				findViewById(R.id.layout_pause_info).setVisibility(View.GONE);
				((TextView) findViewById(R.id.level_name)).setText("");
				requestQuestions();
				break;
			default:
				break;
		}
	}

	/**
	 * While paused, back resumes only from the pause screen and is ignored during the ready
	 * countdown; while running, it pauses.
	 */
	@Override
	public void onBackPressed() {
		if (paused) {
			if (findViewById(R.id.layout_pause_info).getVisibility() == View.VISIBLE) {
				resumeChallenge();
			}
		} else {
			pauseChallenge();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_pause:
				MobclickAgent.onEvent(this, "ChallengePause");
				pauseChallenge();
				break;
			case R.id.continue_challenge:
				MobclickAgent.onEvent(this, "ChallengeContinue");
				resumeChallenge();
				break;
			case R.id.exit:
				MobclickAgent.onEvent(this, "ChallengeSignOut");
				finishWithResult();
				break;
			case R.id.font_adjust:
				MobclickAgent.onEvent(this, "ChallengeAdjustFont");
				AdjustFontTutorialDialog dialog = new AdjustFontTutorialDialog();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(dialog, "dialog");
				fragmentTransaction.commitAllowingStateLoss();
				break;
			// applyTheme flips nightMode, so the branches below test the new value; the layout is
			// then rebuilt and the round is left paused.
			case R.id.night_mode:
				super.applyTheme(!this.nightMode);
				AppUtils.getInstance().setNightMode(this.nightMode);
				if (this.nightMode) {
					MobclickAgent.onEvent(this, "ChallengeDayMode");
					this.webView.loadUrl("javascript:nightMode()");
				} else {
					MobclickAgent.onEvent(this, "ChallengeNightMode");
					this.webView.loadUrl("javascript:daylightMode()");
				}

				((ViewGroup) findViewById(R.id.layout_bg)).removeView(this.webView);

				this.setContentView(R.layout.activity_challenge);

				bindViews();
				leftQuestionText.setText(String.valueOf(this.questionCount - this.questionIndex));
				layoutMilestones();
				updateProgress(this.correctCount, false);
				leftQuestionText.setText(String.valueOf(this.questionCount - this.questionIndex));
				pauseChallenge();
				break;
			case R.id.restart:
				MobclickAgent.onEvent(this, "ChallengeRestart");
				requestQuestions();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_challenge);

		chapterId = getIntent().getIntExtra(PARAM_CHAPTER_ID, 0);
		levelType = getIntent().getIntExtra(PARAM_LEVEL_TYPE, 1);
		missionId = getIntent().getIntExtra(PARAM_MISSION_ID, 0);
		setLevel(getIntent().getIntExtra(PARAM_LEVEL_ID, 0));
		handler = new ChallengeHandler(this);

		try {
			// The per-question limit from the level is turned into thousandths; if setLevel
			// failed, level is null and the exception is caught below.
			timeLimit = level.getQuestionTime() * 1000;
			answerSuffix = new String(encodedSuffix, "UTF-8");
			questions = AppUtils.getInstance().getCourses();
			questionCount = questions == null ? 0 : questions.size();
			if (questionCount == 0 && savedInstanceState != null) {
				questions = new ArrayList();
				String loadedQuestions = savedInstanceState.getString(PARAM_QUESTIONS);
				JSONArray jsonArray = new JSONArray(loadedQuestions);
				for (int i = 0; i < jsonArray.length(); i++) {
					QuestionAnswer questionAnswer = new QuestionAnswer(jsonArray.optJSONObject(i));
					questions.add(questionAnswer);
				}
				AppUtils.getInstance().setCourses(questions);
				questionCount = questions == null ? 0 : questions.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (questionCount == 0) {
			showToast(R.string.unknown_error);
			finish();
			return;
		}

		webView = new ChallengeWebView(this);
		// Software rendering is set for the web view before it is attached.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bindViews();
		MobclickAgent.onEvent(this, "Challenge");
		timer = new Timer();
		new FontSizeTouchListener(webView, null);
		webView.setWebChromeClient(new ChallengeChromeClient(this));
		webView.setWebViewClient(new ChallengeWebViewClient(this));
		webView.loadUrl("file:///android_asset/html/index.html");

		answers = new JSONArray();

		startRound(false);

		// The main tick task runs every 20 ms for the life of the activity, next to each round's
		// countdown task on the same timer.
		timer.schedule(tickTask, 0L, 20L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onErrorResponse(Request error, VolleyError exception) {
		dismissProgress();
		if (questions == null || questionCount <= 0 || error.getCode() == 10) {
			super.onErrorResponse(error, exception);
			finish();
		} else {
			this.submitResult();
		}
	}

	@Override
	public void onResponse(Request success, Object data) {
		this.handleResponse(success, (JSONObject) data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		JSONArray jsonArray = new JSONArray();
		Iterator iterator = this.questions.iterator();
		while (iterator.hasNext()) {
			QuestionAnswer questionAnswer = (QuestionAnswer) iterator.next();
			jsonArray.put(questionAnswer.getJson());
		}
		outState.putString(PARAM_QUESTIONS, jsonArray.toString());
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isFinishing()) {
			pauseChallenge();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		progressWidth = findViewById(R.id.progress_bg).getWidth();
		milestoneWidth = milestone1View.getWidth();
		currentTextWidth = currentText.getWidth();
		milestoneOffset = progressWidth - (currentTextWidth + milestoneWidth) / 2;
		layoutMilestones();
	}
}
