/*
 * Pages through answered questions with their explanations, using the question list held by
 * AppUtils, and can switch between all questions and only the wrong ones. onCreate builds
 * allQuestions and wrongQuestions, attaches the adapter to the pager and asks for an ad (request
 * 304). toggleWrongFilter points currentQuestions at one list or the other and hands that list to
 * AppUtils.saveCourses. Removing a question from the error log stores it in pendingRemoval in
 * onClick and sends request 24; handleResponse then drops it from both lists and from
 * MissionDatabase, and closes the screen once no questions remain.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MistakeExplainAdapter;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.QViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MistakeExplainActivity extends QuestionBaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Full question list from AppUtils.getCourses; the adapter is first built on it.
	 */
	private List allQuestions;
	/**
	 * Always the same object as either allQuestions or wrongQuestions, so a removal from both
	 * lists is also seen through this reference.
	 */
	private List currentQuestions;
	/**
	 * Questions judged wrong by filterWrongQuestions, kept in the same order as allQuestions.
	 */
	private List wrongQuestions;
	/**
	 * Page that was selected before the latest page change, so it can be refreshed once the user
	 * leaves it.
	 */
	private int currentPage = 0;
	/**
	 * Read from FROM_TYPE, default 7. Value 1 reports a favorite count on back, 2 shows the remove
	 * button, and 3 opens the variety answer sheet and leaves the bottom buttons as they are.
	 */
	private int fromType;
	private MistakeExplainAdapter mistakeExplainAdapter;
	private boolean onlyWrong = false;
	private int levelId;
	private JSONObject adInfo;
	private Intent resultIntent;
	/**
	 * Question chosen for removal when request 24 is sent, read back when its response arrives.
	 */
	private QuestionAnswer pendingRemoval;

	/**
	 * Returns 0 when the index is out of range or the element is not a QuestionAnswer, because the
	 * exception is caught.
	 */
	private long getQuestionId(int index) {
		long questionId = 0;
		try {
			QuestionAnswer answers = (QuestionAnswer) this.allQuestions
					.get(index);
			questionId = answers.getQuestionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionId;
	}

	/**
	 * 过滤错题
	 */
	private void filterWrongQuestions() {
		// A subjective question counts as wrong when the user answer is empty or "0". Any other
		// question is wrong when its answer text differs from the user answer, ignoring case, so
		// "AB" against "ab" counts as right. If an exception stops the loop, the questions found
		// so far are kept.
		try {
			wrongQuestions = new ArrayList();
			for (int i = 0; i < allQuestions.size(); i++) {
				QuestionAnswer question = (QuestionAnswer) this.allQuestions
						.get(i);
				if (question.isSubjective()) {
					if (TextUtils.isEmpty(question.getUserAnswer())
							|| question.getUserAnswer().equals("0")) {
						wrongQuestions.add(question);
					}
				} else {
					if (!question.getAnswerText()
							.equalsIgnoreCase(question.getUserAnswer())) {
						wrongQuestions.add(question);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAds() {
		// Without a network no request is sent, and the adapter keeps no ad. The response arrives
		// in handleResponse under code 304.
		if (!RequestManager.isNetworkAvailable()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("target", "question");
			data.put("token", UserSession.getInstance().getToken());
			sendRequest(data, 304);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 只看错题
	 */
	private void toggleWrongFilter() {
		TextView seeMistake = (TextView) findViewById(R.id.btn_see_mistake);
		TypedValue value = new TypedValue();
		if (!onlyWrong) {
			// Turning the filter on with no wrong questions only shows a toast, and nothing else
			// changes.
			if (wrongQuestions.size() == 0) {
				showToast(R.string.no_error_questions);
				return;
			}
			MobclickAgent.onEvent(this, "JustLookWrong");
			// only show wrongQuestions
			mistakeExplainAdapter.setData(wrongQuestions);
			currentQuestions = wrongQuestions;
			this.questionCount = currentQuestions.size();
			this.refreshFavoriteState(getCurrentQuestionId(currentQuestions));
			// The active icon and text colour come from theme attributes, so they follow the
			// current theme. The same TypedValue is reused for both lookups.
			getTheme().resolveAttribute(R.attr.iconAnalyticOnlyWrongClick,
					value, true);
			seeMistake.setCompoundDrawablesWithIntrinsicBounds(0,
					value.resourceId, 0, 0);
			getTheme().resolveAttribute(R.attr.textColorExplainBottomClick,
					value, true);
			seeMistake.setTextColor(ContextCompat
					.getColor(this, value.resourceId));
			onlyWrong = true;
		} else {
			MobclickAgent.onEvent(this, "LookAllQuestion");
			// show allQuestions
			mistakeExplainAdapter.setData(allQuestions);
			currentQuestions = allQuestions;
			this.questionCount = currentQuestions.size();
			this.refreshFavoriteState(getCurrentQuestionId(currentQuestions));
			getTheme()
					.resolveAttribute(R.attr.iconAnalyticOnlyWrong, value, true);
			seeMistake.setCompoundDrawablesWithIntrinsicBounds(0,
					value.resourceId, 0, 0);
			getTheme().resolveAttribute(R.attr.textColorExplainBottom, value,
					true);
			seeMistake
					.setTextColor(ContextCompat.getColor(this, value.resourceId));
			onlyWrong = false;
		}
		// Hands the newly visible list back to AppUtils before the pager is reset.
		AppUtils.getInstance().saveCourses(currentQuestions);
		mistakeExplainAdapter.notifyDataSetChanged();
		// Old page indices do not match the new list, so the pager goes back to the first page and
		// progress shows 1.
		pager.setCurrentItem(0);
		updateProgress(1);
	}

	@Override
	public final void handleResponse(Request request, JSONObject result) {
		super.handleResponse(request, result);
		switch (request.getCode()) {
		case 24:
			int currentIndex = pager.getCurrentItem();
			// The question is the one recorded when the request was sent in onClick. Removing it
			// from both lists keeps them in step, because currentQuestions is one of them.
			QuestionAnswer deletedOne = pendingRemoval;
			// remove from allQuestions and wrongQuestions
			allQuestions.remove(deletedOne);
			// Removing from both lists is harmless when the question is only in allQuestions.
			wrongQuestions.remove(deletedOne);
			// delete from database
			MissionDatabase.getInstance().deleteMistake(
					deletedOne.getQuestionId());
			// Result code 1 tells the caller that the error list changed.
			setResult(1);
			// With no questions left, the screen closes instead of showing an empty pager.
			if (allQuestions.size() == 0) {
				mistakeExplainAdapter.notifyDataSetChanged();
				finish();
			} else {
				// If the filter is on and the last wrong question was removed, the view switches
				// back to all questions. toggleWrongFilter already resets page, progress and
				// count, so the method returns here.
				if (wrongQuestions.size() == 0 && onlyWrong) {
					toggleWrongFilter();
					return;
				}
				// The pager keeps its index after the removal. For example, removing page 3 of 5
				// leaves the index at 2, so progress shows 3 of 4.
				questionCount = currentQuestions.size();
				currentIndex = pager.getCurrentItem();
				mistakeExplainAdapter.notifyDataSetChanged();
				updateProgress(currentIndex + 1);
				refreshFavoriteState(getCurrentQuestionId(currentQuestions));
			}
			break;
		case 304:
			JSONArray ads = result.optJSONArray("ads");
			if (ads == null || ads.length() <= 0) {
				break;
			}
			// Only the first ad in the array is used. The current page and the pages on either
			// side are refreshed so that pages already built show it.
			adInfo = ads.optJSONObject(0);
			mistakeExplainAdapter.setAdInfo(adInfo);
			mistakeExplainAdapter.refreshPage(pager.getCurrentItem() - 1);
			mistakeExplainAdapter.refreshPage(pager.getCurrentItem());
			mistakeExplainAdapter.refreshPage(pager.getCurrentItem() + 1);
			break;
		}
	}

	@Override
	public void onFontSizeChanged() {
		try {
			// Only the neighbouring pages are refreshed here. Any exception from the adapter is
			// caught and printed.
			mistakeExplainAdapter.refreshPage(pager.getCurrentItem() - 1);
			mistakeExplainAdapter.refreshPage(pager.getCurrentItem() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 9:
			// A cancelled answer sheet, or one that returns no intent, leaves the pager where it
			// is.
			if (resultCode != RESULT_OK || intent == null) {
				return;
			}
			int newIndex = intent.getIntExtra(
					"QUESTION_INDEX", -1);
			// The returned index is used only inside the adapter's range, so the default of -1 is
			// ignored. The jump happens without scroll animation.
			if (newIndex >= 0 && newIndex < mistakeExplainAdapter.getCount()) {
				pager.setCurrentItem(newIndex, false);
				mistakeExplainAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (resultIntent == null) {
			resultIntent = new Intent();
		}
		// Only for fromType 1: counts the questions in allQuestions that the database marks as
		// favorite, and returns the count as FAVORITE_NUMBER with RESULT_OK. A question whose id
		// lookup fails is checked as id 0.
		if (allQuestions != null && fromType == 1) {
			int count = 0;
			for (int i = 0; i < allQuestions.size(); i++) {
				if (MissionDatabase.getInstance().isFavorite(
						getQuestionId(i))) {
					count++;
				}
			}
			resultIntent.putExtra("FAVORITE_NUMBER", count);
			setResult(RESULT_OK, resultIntent);
		}
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_favorite:
			toggleFavorite(getCurrentQuestionId(currentQuestions));
			break;
		case R.id.btn_answer_sheet:
			MobclickAgent.onEvent(this, "ToAnswerSheet");
			Intent intent = null;
			// fromType 3 opens the variety answer sheet in finished mode. Other types pass the
			// mission, the level and whether only wrong questions are shown.
			if(this.fromType != 3){
				intent = new Intent(this, AnswerSheetActivity.class);
				intent.putExtra("MISSION_ID", this.mapId);
				intent.putExtra("LEVEL_ID", this.levelId);
				intent.putExtra("FROM_MISTAKE_ONLY", this.onlyWrong);
			}else{
				intent = new Intent(this, AnswerSheetVarietyActivity.class);
				intent.putExtra("IS_ANSWER_FINISHED", true);
			}
			startActivityForResult(intent, 9);
			break;
		case R.id.remove_error:
			MobclickAgent.onEvent(this, "RemoveError");
			// ask the server to remove the current question from the error log
			JSONObject json = new JSONObject();
			try {
				JSONArray errorLogs = new JSONArray();
				JSONObject errorLog = new JSONObject();
				JSONArray questionIds = new JSONArray();
				// The question object is recorded now, because the pager may move before the
				// response arrives.
				pendingRemoval = (QuestionAnswer) this.currentQuestions
						.get(pager.getCurrentItem());
				// The request body holds one error log, made of this question id and the mission's
				// map id.
				questionIds.put(getCurrentQuestionId(this.currentQuestions));
				errorLog.put("question_ids", questionIds);
				errorLog.put("map_id", this.mapId);
				errorLogs.put(errorLog);
				json.put("error_logs", errorLogs);
				json.put("token", UserSession.getInstance().getToken());
				sendRequestWithListeners(json,
						24, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_see_mistake:
			toggleWrongFilter();
			break;
		case R.id.correct_mistakes:
			openFeedback(getCurrentQuestionId(this.currentQuestions));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mistake_explain);
		initTitleBar();
		enableHomeUp();

		allQuestions = AppUtils.getInstance().getCourses();
		currentQuestions = allQuestions;
		// With no questions there is nothing to page through, so the activity finishes and the
		// return skips the rest of setup.
		if (allQuestions == null || allQuestions.size() == 0) {
			finish();
			return;
		}
		questionCount = currentQuestions.size();
		setTitleText("1/" + questionCount);

		// Wrong questions are worked out once, from the starting list.
		this.filterWrongQuestions();

		this.mapId = getIntent().getIntExtra("MISSION_ID",
				0);
		this.levelId = getIntent()
				.getIntExtra("LEVEL_ID", 0);
		fromType = getIntent().getIntExtra("FROM_TYPE", 7);

		favoriteView = (TextView) this.findViewById(R.id.btn_favorite);
		pager = (QViewPager) findViewById(R.id.pager_mistake_explain);
		pager.addOnPageChangeListener(this);

		mistakeExplainAdapter = new MistakeExplainAdapter(this, allQuestions,
				fromType);
		pager.setAdapter(mistakeExplainAdapter);

		this.refreshFavoriteState(getCurrentQuestionId(currentQuestions));

		// For types other than 3, the answer sheet, wrong-only and correction buttons are hidden
		// when no level id was passed (0).
		if (fromType != 3) {
			this.findViewById(R.id.btn_answer_sheet).setVisibility(
					this.levelId == 0 ? View.GONE : View.VISIBLE);
			this.findViewById(R.id.btn_see_mistake).setVisibility(
					this.levelId == 0 ? View.GONE : View.VISIBLE);
			this.findViewById(R.id.correct_mistakes).setVisibility(
					this.levelId == 0 ? View.GONE : View.VISIBLE);
		}

		if (fromType == 2) {
			findViewById(R.id.remove_error).setVisibility(View.VISIBLE);
		}
		this.showExplainDialog();
		this.loadAds();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateProgress(position + 1);
		refreshFavoriteState(getCurrentQuestionId(currentQuestions));
		// Refreshes the page being left, then records the new position for the next change.
		mistakeExplainAdapter.refreshPage(currentPage);
		currentPage = position;
	}

	@Override
	public void onResponse(Request request, Object obj) {
		// Every response body is treated as a JSONObject.
		this.handleResponse(request, (JSONObject) obj);
	}

}
