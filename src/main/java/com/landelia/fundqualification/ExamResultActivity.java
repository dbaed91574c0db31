/*
 * Shows the result of a submitted exam by reading the JSON in INTENT_EXAM_RESULT_JSON and taking
 * its data.stats object. The header gets the title plus the total, own, subjective and objective
 * scores, and each entry of stats.scoreDetail becomes a row through ExamResultAdapter. With
 * FROM_TYPE 5 it also shows a rank and uses the simulation title. Back returns to
 * CardDetailActivity for FROM_TYPE 6 and to PaperPracticeActivity otherwise, and the explain
 * button passes data.user_answer on to MistakeExplainActivity.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.landelia.fundqualification.adapter.ExamResultAdapter;

public class ExamResultActivity extends BaseActivity {

	private TextView examNameText, totalScoreText, myScoreText, subjectiveScoreText, objectiveScoreText;
	private ListView resultListView;
	private int fromType, missionId;
	private JSONObject resultJson, stats;
	private ExamResultAdapter adapter;
	private TextView rankText;
	private int examId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		initTitleBar();
		this.enableHomeUp();
		resultListView = (ListView) findViewById(R.id.exam_result_score_listview);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		resultListView.addHeaderView(this.getLayoutInflater().inflate(R.layout.exam_result_listview_headview, null));

		examNameText = (TextView) findViewById(R.id.exam_name);
		totalScoreText = (TextView) findViewById(R.id.exam_total_score);
		myScoreText = (TextView) findViewById(R.id.exam_my_score);
		subjectiveScoreText = (TextView) findViewById(R.id.exam_subjective_score);
		objectiveScoreText = (TextView) findViewById(R.id.exam_objective_score);
		rankText = (TextView) findViewById(R.id.exam_result_rank);
		examId = getIntent().getIntExtra("INTENT_EXAM_ID", 0);
		fromType = getIntent().getIntExtra("FROM_TYPE", 6);
		missionId = getIntent().getIntExtra("MISSION_ID", 0);

		// A missing key or malformed JSON throws and is caught, leaving the later views unfilled.
		try {
			if (fromType == 5) {
				int rank = this.getIntent().getIntExtra("INTENT_EXAM_RANK", 0);
				rankText.setText(getString(R.string.exam_result_rank, rank));
				rankText.setVisibility(View.VISIBLE);
			}

			String resultString = this.getIntent().getStringExtra("INTENT_EXAM_RESULT_JSON");
			resultJson = new JSONObject(resultString);
			stats = resultJson.optJSONObject("data").optJSONObject("stats");
			examNameText.setText(stats.optString("title"));
			totalScoreText.setText(this.getString(R.string.exam_result_total_score, stats.optInt("totalScore")));
			// myScore is shown through optString as plain text, with no format resource.
			myScoreText.setText(stats.optString("myScore"));

			subjectiveScoreText.setText(getString(R.string.exam_result_my_score, stats.optInt("subjectiveScore")));
			objectiveScoreText.setText(getString(R.string.exam_result_my_score, stats.optInt("objectiveScore")));

			JSONArray jsonArray = stats.optJSONArray("scoreDetail");
			adapter = new ExamResultAdapter(ExamResultActivity.this);
			this.showScoreDetails(jsonArray);
			resultListView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies each entry into a list for the adapter; a non-object entry makes getJSONObject throw,
	 * and the adapter keeps its previous items.
	 */
	private void showScoreDetails(JSONArray scoreDetail) {
		try {
			ArrayList items = new ArrayList();
			for (int i = 0; i < scoreDetail.length(); i++)
				items.add(scoreDetail.getJSONObject(i));

			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// CLEAR_TOP with SINGLE_TOP returns to an existing instance in the back stack instead of
		// stacking a new one; FROM_TYPE is 6 when the extra is absent.
		if (fromType == 6) {
			Intent intent = new Intent(this, CardDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, PaperPracticeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("INTENT_EXAM_ID", examId);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setTitleRes(fromType == 5 ? R.string.title_activity_simulation_result : R.string.title_activity_exam_exercise_result);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_see_explain:
			MobclickAgent.onEvent(ExamResultActivity.this, "ExamResultToExplain");
			Intent intent = new Intent(ExamResultActivity.this, MistakeExplainActivity.class);
			intent.putExtra("MISSION_ID", missionId);
			intent.putExtra("FROM_TYPE", 3);
			intent.putExtra("INTENT_EXAM_ID", examId);
			// The explain screen always gets FROM_TYPE 3 and the raw user_answer array as a
			// string.
			intent.putExtra("INTENT_EXAM_EXERCISE_ARRAY_STRING", resultJson.optJSONObject("data").optJSONArray("user_answer").toString());
			startActivity(intent);
			break;
		}
	}
}
