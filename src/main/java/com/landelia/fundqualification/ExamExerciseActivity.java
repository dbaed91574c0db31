/*
 * Drives an exam practice session: onCreate parses the question list passed as a JSON extra, shows
 * one page per question in a ViewPager, and seeds per-type score totals in scoreByType. Each
 * answer arrives through the static recordAnswer, which updates userAnswers and the running
 * myScore of the question's type. It then either hands the next page index to advanceHandler or,
 * on the last question, calls submitExam. submitExam folds userAnswers and scoreByType into one
 * JSON payload and opens AnswerSheetVarietyActivity for a result, whose reply can move the pager
 * back to a chosen question. A pause overlay holds the night mode, font, restart, continue and
 * exit controls.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.landelia.fundqualification.adapter.ExamPaperPagerAdapter;
import com.landelia.fundqualification.dialog.AdjustFontTutorialDialog;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ExamExerciseActivity extends BaseActivity implements OnPageChangeListener, View.OnClickListener, FontSizeListener {
	ExamPaperPagerAdapter adapter;
	ViewPager pager;
	/**
	 * totalCount is fixed to questions.size() in onCreate, and answeredCount counts only
	 * first-time answers, so their difference is the remaining count shown by
	 * refreshLeftQuestions.
	 */
	int totalCount, answeredCount;
	private boolean paused;
	private TextView leftQuestionText;
	List questions;
	/**
	 * Keyed by question id as a string, each value holding question_id, answer and correct;
	 * re-answering replaces the value but keeps the key in its first position, so submitted
	 * answers follow the order of first answering.
	 */
	LinkedHashMap userAnswers;
	private int examId;
	/**
	 * Keyed by question type, each value holding myScore, totalScore, type and subjective;
	 * insertion order keeps types in order of first appearance, which becomes the order of
	 * scoreDetail.
	 */
	LinkedHashMap scoreByType;
	/**
	 * Index of the first "教学设计二选一" question, or -1 if there is none; the questions at this index
	 * and the next are treated as a pair in which only one score counts.
	 */
	int specialStartIndex = -1;
	/**
	 * Score recorded for the question at specialStartIndex + 1, which submitExam subtracts when
	 * both questions of the pair were answered.
	 */
	int specialScore = 0;
	private String suffix;
	Handler advanceHandler;
	private JSONObject submitData;
	private int fromType;
	private int missionId;
	
	/**
	 * Decoded as UTF-8 into suffix in onCreate and appended to the correct choice's text in
	 * debuggable builds.
	 */
	private final byte[] suffixBytes = {(byte) 0xF0, (byte) 0x9F, (byte) 0x99, (byte) 0x8B, 
			(byte) 0xF0, (byte) 0x9F, (byte) 0x99, (byte) 0x89, 
			(byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x8D, 
			(byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0xBB};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_exam_exercise);

		advanceHandler = new ExamPageHandler(ExamExerciseActivity.this);
		examId = getIntent().getIntExtra("INTENT_EXAM_ID", 0);
		// FROM_TYPE defaults to 6 and is only passed on to the answer sheet.
		fromType = getIntent().getIntExtra("FROM_TYPE", 6);
		missionId = getIntent().getIntExtra("MISSION_ID", 0);
		String questionsString = getIntent().getStringExtra("INTENT_EXAM_QUESTIONS");
		questions = new ArrayList();

		// Any exception ends parsing, but the questions added before it stay; if the array itself
		// cannot be built, questions stays empty and the check below closes the activity.
		try {
			JSONArray array = new JSONArray(questionsString);
			suffix = new String(suffixBytes, "UTF-8");

			for (int i = 0; i < array.length(); i++) {
				QuestionAnswer question = new QuestionAnswer(array.optJSONObject(i));
				questions.add(question);
				// The check on -1 keeps the index of the first question of this type only.
				if (specialStartIndex == -1 && question.getType().equals("教学设计二选一"))
					specialStartIndex = i;

				// In debuggable builds, for non-subjective questions, the choice whose mark equals
				// the answer text gets suffix appended to its value in the selections array
				// itself; break stops after the first match.
				if (AppUtils.getInstance().isDebuggable() && !question.isSubjective()) {
					JSONArray selections = question.getSelections();
					for (int j = 0; j < selections.length(); j++) {
						String mark = selections.optJSONObject(j).optString("mark");
						String value = selections.optJSONObject(j).optString("value");
						if (question.getAnswerText().equals(mark)) {
							value = value + suffix;
							selections.optJSONObject(j).put("value", value);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views are bound only in the else branch, so with no questions pager and adapter stay
		// null.
		if (questions.size() == 0) {
			showToast(R.string.unknown_error);
			finish();
		} else {
			answeredCount = 0;
			totalCount = questions.size();
			bindViews();
			// Needs questions already filled, and userAnswers is created before any answer can
			// arrive.
			computeScoreTotals();
			userAnswers = new LinkedHashMap();
			showExplainDialog();
		}
	}

	/**
	 * Title reads current/total with current 1-based, e.g. page index 2 of 10 questions shows
	 * "3/10".
	 */
	private void showProgress(int current) {
		try {
			this.setTitleText(current + "/" + questions.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh map each time, which is why restart can call it to zero every myScore. For
	 * the "教学设计二选一" type only the question at specialStartIndex adds to totalScore, so a pair
	 * worth 20 each gives 20, not 40. A non-numeric score makes Integer.valueOf throw, which is
	 * caught and stops summing the remaining questions.
	 */
	private void computeScoreTotals() {
		try {
			scoreByType = new LinkedHashMap();
			for (int i = 0; i < questions.size(); i++) {
				QuestionAnswer question = (QuestionAnswer) questions.get(i);
				JSONObject obj = new JSONObject();
				if (!scoreByType.containsKey(question.getType())) {
					obj.put("myScore", 0);
					obj.put("totalScore", 0);
					obj.put("type", question.getType());
					obj.put("subjective", question.isSubjective());
					scoreByType.put(question.getType(), obj);
				}

				int score = ((JSONObject) scoreByType.get(question.getType())).optInt("totalScore");
				if (!question.getType().equals("教学设计二选一") || i == specialStartIndex)
					((JSONObject) scoreByType.get(question.getType())).put("totalScore", score + Integer.valueOf(question.getScore()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 绑定页面元素
	 */
	private void bindViews() {
		findViewById(R.id.layout_pause_info).setOnTouchListener(pauseTouchListener);
		leftQuestionText = (TextView) findViewById(R.id.text_left_question);
		pager = (ViewPager) findViewById(R.id.pager_exam_exercise);
		adapter = new ExamPaperPagerAdapter(ExamExerciseActivity.this, questions);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);
		((TextView) findViewById(R.id.continue_challenge)).setText(R.string.continue_exercise);
		((TextView) findViewById(R.id.exit)).setText(R.string.exit_exercise);
	}

	/**
	 * 记录当前题目的作答并更新得分，然后进入下一题或交卷
	 */
	static void recordAnswer(ExamExerciseActivity activity, String answer, int correct) throws JSONException {
		// The answer always applies to the page showing now.
		int currentItem = activity.pager.getCurrentItem();
		QuestionAnswer question = (QuestionAnswer) activity.questions.get(currentItem);
		String questionId = String.valueOf(question.getQuestionId());
		int score;
		// When correct is 1, a subjective question takes its score from the answer string itself,
		// e.g. "12" scores 12, while an objective one earns its full score; otherwise the score is
		// 0.
		if (correct == 1) {
			if (question.isSubjective()) {
				score = Integer.valueOf(answer);
			} else {
				score = Integer.valueOf(question.getScore());
			}
		} else {
			score = 0;
		}
		if (currentItem == activity.specialStartIndex + 1) {
			activity.specialScore = score;
		}
		JSONObject typeScore = (JSONObject) activity.scoreByType.get(question.getType());
		JSONObject previousAnswer = (JSONObject) activity.userAnswers.get(questionId);
		// An empty stored answer means a first answer: the count rises and the score is added. For
		// a subjective re-answer the previous answer is swapped out, e.g. myScore 20 with previous
		// "8" and new "12" gives 24. An objective re-answer changes the total only when
		// correctness flips: wrong to right adds the full score, right to wrong subtracts it.
		if (TextUtils.isEmpty(question.getUserAnswer())) {
			activity.answeredCount++;
			typeScore.put("myScore", score + typeScore.optInt("myScore"));
		} else if (question.isSubjective()) {
			typeScore.put("myScore",
					typeScore.optInt("myScore") - Integer.valueOf(previousAnswer.optString("answer")).intValue() + score);
		} else if (correct == 1 && previousAnswer.optInt("correct") != 1) {
			typeScore.put("myScore", score + typeScore.optInt("myScore"));
		} else if (correct == 0 && previousAnswer.optInt("correct") == 1) {
			typeScore.put("myScore", typeScore.optInt("myScore") - Integer.valueOf(question.getScore()).intValue());
		}
		JSONObject answerJson = new JSONObject();
		answerJson.put("question_id", questionId);
		answerJson.put("answer", answer);
		answerJson.put("correct", correct);
		activity.userAnswers.put(questionId, answerJson);
		question.setUserAnswer(answer);
		// The last question submits straight away; any other sends what 0 with the next index in
		// arg1 after 500 ms.
		if (currentItem == activity.totalCount - 1) {
			activity.submitExam();
		} else {
			Message message = Message.obtain();
			message.what = 0;
			message.arg1 = currentItem + 1;
			activity.advanceHandler.sendMessageDelayed(message, 500L);
		}
	}

	/**
	 * 结束考试时提交测试结果到下一页
	 */
	final void submitExam() {
		JSONObject parameters = new JSONObject();
		submitData = new JSONObject();
		JSONArray stats = new JSONArray();
		JSONArray answers = new JSONArray();
		JSONObject result = new JSONObject();
		int specialDeduction = 0;
		try {
			//教学设计二选一中，只能完成其一。那么删除未选中的题型的积分。
			if (specialStartIndex >= 0 && !TextUtils.isEmpty(((QuestionAnswer) questions.get(specialStartIndex)).getUserAnswer())
					&& !TextUtils.isEmpty(((QuestionAnswer) questions.get(specialStartIndex + 1)).getUserAnswer())) {
				specialDeduction = specialScore;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
				
			for (JSONObject value : (Collection<JSONObject>) userAnswers.values()) {
				answers.put(value);
			}
			Iterator iter = scoreByType.values().iterator();
			int totalScore = 0;
			int myScore = 0, objectiveMyScore = 0, subjectiveMyScore = 0;
			while (iter.hasNext()) {
				JSONObject item = (JSONObject) iter.next();
				if (specialDeduction != 0 && item.optString("type").equals("教学设计二选一")) {
					// The entry is copied through toString so the deduction never changes
					// scoreByType itself, and a second submit does not subtract twice.
					item = new JSONObject(item.toString());
					item.put("myScore", item.optInt("myScore") - specialDeduction);
				}
				stats.put(item);
				totalScore += item.optInt("totalScore");
				myScore += item.optInt("myScore");
				if (item.optBoolean("subjective"))
					subjectiveMyScore += item.optInt("myScore");
				else
					objectiveMyScore += item.optInt("myScore");
			}
			result.put("totalScore", totalScore);
			result.put("subjectiveScore", subjectiveMyScore);
			result.put("objectiveScore", objectiveMyScore);
			result.put("myScore", myScore);
			result.put("scoreDetail", stats);
			// 考试名称
			result.put("title", getIntent().getStringExtra("INTENT_EXAM_NAME"));
			submitData.put("user_answer", answers);
			submitData.put("stats", result);
			parameters.put("data", submitData);
			parameters.put("token", UserSession.getInstance().getToken());
			parameters.put("exam_id", examId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 保存题目
		AppUtils.getInstance().saveCourses(questions);

		Intent intent = new Intent(ExamExerciseActivity.this, AnswerSheetVarietyActivity.class);
		intent.putExtra("FROM_TYPE", fromType);
		intent.putExtra("IS_ANSWER_FINISHED", false);
		intent.putExtra("INTENT_EXAM_SUBMIT", parameters.toString());
		intent.putExtra("MISSION_ID", missionId);
		// Request code 9 is the one onActivityResult handles.
		startActivityForResult(intent, 9);
	}

	/**
	 * 暂停考试
	 */
	private void pauseExam() {
		paused = true;
		findViewById(R.id.layout_pause_info).setVisibility(View.VISIBLE);
	}
	
	private View.OnTouchListener pauseTouchListener = new ExamExerciseTouchListener(this);

	/**
	 * 恢复考试
	 */
	private void resumeExam() {
		findViewById(R.id.layout_pause_info).setVisibility(View.GONE);
		paused = false;
	}

	private void refreshLeftQuestions() {
		// E.g. 10 questions with 3 answered shows 7.
		leftQuestionText.setText(String.valueOf(totalCount - answeredCount));
	}

	public final WebChromeClient createChromeClient() {
		return new ExamJsPromptClient(ExamExerciseActivity.this);
	}

	@Override
	public final void onFontSizeChanged() {
		try {
			// Refreshes the pages on both sides of the current one; on page 0 the first index is
			// -1, and any exception from refreshPage is caught.
			adapter.refreshPage(pager.getCurrentItem() - 1);
			adapter.refreshPage(pager.getCurrentItem() + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 9: {
			// A missing result intent closes the exercise as well.
			if (data == null) {
				finish();
				break;
			}
			switch (resultCode) {
			case RESULT_OK:
				int currentQuestion = data.getIntExtra("QUESTION_INDEX", -1);
				// Only an index inside the adapter's range moves the pager, without animation;
				// other result codes leave it where it is.
				if (currentQuestion >= 0 && currentQuestion < adapter.getCount())
					pager.setCurrentItem(currentQuestion, false);
				break;
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		if (paused) {
			// Back while the pause overlay is showing only resumes; otherwise it leaves the
			// exercise.
			if (findViewById(R.id.layout_pause_info).getVisibility() == View.VISIBLE)
				this.resumeExam();
			else
				finish();
		} else {
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {
		refreshLeftQuestions();
		// position is 0-based, so 1 is added for the title.
		showProgress(position + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pause:
			MobclickAgent.onEvent(this, "ExamPause");
			pauseExam();
			break;
		case R.id.sheet:
			MobclickAgent.onEvent(this, "ExamToAnswerSheet");
			// 提交数据
			submitExam();
			break;
		case R.id.night_mode:
			MobclickAgent.onEvent(this, "ExamPauseNightMode");
			boolean nightMode = !this.nightMode;
			int current = pager.getCurrentItem();
			// The layout is inflated again after the theme change, so views are rebound, the
			// current page and its neighbours refreshed, position and counters restored, and the
			// pause overlay shown again.
			ExamExerciseActivity.super.applyTheme(nightMode);
			AppUtils.getInstance().setNightMode(this.nightMode);
			setContentView(R.layout.activity_exam_exercise);
			bindViews();
			adapter.refreshPage(current);
			adapter.refreshPage(current - 1);
			adapter.refreshPage(current + 1);
			pager.setCurrentItem(current);
			refreshLeftQuestions();
			showProgress(current + 1);
			pauseExam();
			break;
		case R.id.font_adjust:
			MobclickAgent.onEvent(this, "ExamPauseAdjustFont");
			AdjustFontTutorialDialog dialog = new AdjustFontTutorialDialog();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(dialog, "dialog");
			transaction.commitAllowingStateLoss();
			break;
		case R.id.continue_challenge:
			MobclickAgent.onEvent(this, "ExamPauseChallenge");
			resumeExam();
			break;
		case R.id.exit:
			MobclickAgent.onEvent(this, "ExamPauseExit");
			finish();
			break;
		case R.id.restart:
			MobclickAgent.onEvent(this, "ExamPauseRestart");
			// Resets answers, counters and per-type scores before the adapter redraws from the
			// first page.
			for (QuestionAnswer item : (List<QuestionAnswer>) questions) {
				item.setUserAnswer("");
			}
			answeredCount = 0;
			submitData = new JSONObject();
			userAnswers.clear();
			computeScoreTotals();
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(0);
			findViewById(R.id.layout_pause_info).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// pager is null when onCreate found no questions.
		if (pager != null)
			showProgress(pager.getCurrentItem() + 1);
		refreshLeftQuestions();
	}
}
