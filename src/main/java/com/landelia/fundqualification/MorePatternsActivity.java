/*
 * Menu for one mission that opens real past papers, periodic simulations or the exercise book.
 * onCreate reads MISSION_ID and looks the mission up in UserSession. The exercise book needs a
 * downloaded offline map. When the map is present and the network is available, or the mission's
 * count is not above 0, request 300 sends the mission's knowledge ids, and its response applies
 * the stats to the mission before the book opens. Otherwise the book opens at once.
 */
package com.landelia.fundqualification;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorePatternsActivity extends BaseActivity {

	private int missionId;
	/**
	 * Mission found by MISSION_ID; its chapters and counts are used when the exercise book is
	 * opened.
	 */
	private ExamInfo mission;

	private void openExerciseBook() {
		Intent intent = new Intent(this, ExerciseBookActivity.class);
		intent.putExtra("MISSION_ID", missionId);
		startActivity(intent);
	}

	@Override
	public final void handleResponse(Request request, JSONObject result) {
		switch (request.getCode()) {
		case 300:
			// Stats from the response are written into the mission before the book opens, and
			// before the base handler runs.
			AppUtils.applyStats(mission, result);
			openExerciseBook();
			break;
		}
		super.handleResponse(request, result);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paper_practice: {
			MobclickAgent.onEvent(this, "ToPaperPractice");
			// jump to paper practice activity
			Intent intent = new Intent(this, PaperPracticeActivity.class);
			intent.putExtra("MISSION_ID", missionId);
			// Both paper entries open the same activity; IS_REAL alone tells real papers (true)
			// from simulations (false).
			intent.putExtra("IS_REAL", true);
			startActivity(intent);
			break;
		}

		case R.id.periodical_simulation: {
			MobclickAgent.onEvent(this, "ToRegularExam");
			// jump to paper practice activity
			Intent intent = new Intent(this, PaperPracticeActivity.class);
			intent.putExtra("MISSION_ID", missionId);
			intent.putExtra("IS_REAL", false);
			startActivity(intent);
			break;
		}

		case R.id.exercise_books:
			MobclickAgent.onEvent(this, "ToExerciseBook");
			MissionDatabase.getInstance();
			// A downloaded map version below 0 means no offline map. A dialog asks the user to
			// download it, and MorePatternsExitListener handles the OK button.
			if (MissionDatabase.downloadedMapVersion(missionId) < 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.need_download_offline_map)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok,
								new MorePatternsExitListener(this));
				builder.show();
				return;
			} else if (RequestManager.isNetworkAvailable() || mission.getAllCount() <= 0) {
				try {
					JSONArray knowledgeIds = new JSONArray();
					for (LevelGroup levelGroup : mission.getChapters()) {
						for (LevelInfo li : levelGroup.getLevels()) {
							// Collects the knowledge id of every level in every chapter, skipping
							// levels whose id is 0.
							if (li.getKnowledgeId() != 0) {
								knowledgeIds.put(li.getKnowledgeId());
							}
						}
					}

					JSONObject data = new JSONObject();
					data.put("token", UserSession.getInstance().getToken());
					data.put("map_id", missionId);
					data.put("knowledge_ids", knowledgeIds);
					sendRequest(data, 300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				openExerciseBook();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_more_patterns);

		missionId = getIntent().getIntExtra("MISSION_ID", 0);
		mission = UserSession.getInstance().findPosition(missionId);

		initTitleBar();
		enableHomeUp();
	}

	@Override
	public void onResponse(Request request, Object obj) {
		this.handleResponse(request, (JSONObject) obj);
	}

}
