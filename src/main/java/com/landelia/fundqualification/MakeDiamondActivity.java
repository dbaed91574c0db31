/*
 * Shows the user's unfinished reward tasks grouped by type and animates the crystal count label
 * when the count changes. onCreate shows the current crystal count, and loadTasks sends a request
 * with code 200. handleResponse turns the reply into group header entries, each followed by its
 * group's tasks, and hands the adapter two lists. updateDiamondCount and onActivityResult set
 * targetCount and start a counter animation that shares startCount, targetCount and stepSize
 * through fields and runs on the activity's handler. If rows wait in the pending-submit table, a
 * sync poller is posted on that same handler after one second, and onDestroy empties the handler's
 * queue.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MissionRewardAdapter;
import com.landelia.fundqualification.model.Achievement;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeDiamondActivity extends BaseActivity {

	private MissionRewardAdapter adapter;

	/**
	 * taskItems holds every group header and every task whose status is not 1; displayItems holds
	 * the same entries minus repeated advanced-task names.
	 */
	private List taskItems;
	private List displayItems;

	private PinnedHeaderListView listView;
	private LayoutInflater inflater;
	private View headerView;
	/**
	 * Names already seen in the group whose type equals the advanced_task string, used to drop
	 * repeats from displayItems only.
	 */
	private List advancedTaskNames;
	TextView diamondCountView;
	// 动画起始数字
	int startCount;
	// 动画最终数字
	int targetCount;
	// 动画单步变化值
	int stepSize;
	/**
	 * Shared by the sync poller and the counter animation, so one removeCallbacksAndMessages call
	 * in onDestroy stops both.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_diamond);
		handler = new Handler();
		initTitleBar();
		enableHomeUp();
		loadTasks();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (PinnedHeaderListView) findViewById(R.id.listview);
		adapter = new MissionRewardAdapter(this);
		listView.setAdapter(adapter);
		headerView = inflater.inflate(R.layout.item_make_diamond_list_group, null);

		diamondCountView = (TextView) findViewById(R.id.diamond_count);
		diamondCountView.setText(String.valueOf(UserSession.getInstance()
				.getCrystals()));
		// The animation later counts up from this value, so it must match what the label shows.
		startCount = UserSession.getInstance().getCrystals();
		// Any row left in the pending-submit table shows the syncing text and schedules
		// SyncStatusPoller one second later.
		if (MissionDatabase.getInstance().countRows(
				"TABLE_PENDING_SUBMIT") > 0) {
			findViewById(R.id.syncing_text).setVisibility(View.VISIBLE);
			handler.postDelayed(new SyncStatusPoller(this), 1000);
		}

	}

	/**
	 * Sends the session token with request code 200; that same code routes the reply to
	 * handleResponse and a failure to onErrorResponse. A JSONException from put is printed and no
	 * request is sent.
	 */
	private void loadTasks() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", UserSession.getInstance().getToken());
			CodedJsonObjectRequest postRequest = new CodedJsonObjectRequest(
					200, jsonObject, this, this);
			showLoading(postRequest);
			RequestManager.getInstance().add(postRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void handleResponse(Request request, JSONObject jsonObject) {
		super.handleResponse(request, jsonObject);
		switch (request.getCode()) {
		case 200:
			JSONArray tasksJsonArray = jsonObject.optJSONArray("task_groups");
			// An empty task_groups array shows the plain empty view rather than the failure view.
			if (tasksJsonArray.length() == 0) {
				showEmptyState();
			} else {
				// The lists are rebuilt on every reply, so a reload replaces the old entries
				// instead of appending to them.
				taskItems = new ArrayList<Object>();
				displayItems = new ArrayList<Object>();
				advancedTaskNames = new ArrayList<>();
				for (int position = 0; position < tasksJsonArray.length(); position++) {
					try {
						JSONObject taskGroup = tasksJsonArray
								.getJSONObject(position);
						String type = taskGroup.optString("type");
						// Each group becomes a header Achievement that carries the group type,
						// level 0 and checked true, while the tasks below it are added unchecked.
						Achievement group = new Achievement();
						group.setType(type);
						group.resetLevel(0);
						group.setChecked(true);
						taskItems.add(group);
						displayItems.add(group);
						JSONArray tasks = taskGroup.optJSONArray("tasks");
						for (int taskPosition = 0; taskPosition < tasks
								.length(); taskPosition++) {
							Achievement achievement = new Achievement(
									tasks.getJSONObject(taskPosition));
							// A task with status 1 is skipped, so it appears in neither list.
							if (achievement.getStatus() == 1) {
								continue;
							}
							achievement.setChecked(false);
							achievement.setType(type);
							taskItems.add(achievement);
							displayItems.add(achievement);
							// In the advanced group, only the first task with a given name stays
							// in displayItems. For example, with two advanced tasks named A, both
							// stay in taskItems and one is removed from displayItems; List.remove
							// drops the first element equal to the task.
							if (type.equals(getString(R.string.advanced_task))) {
								if (!advancedTaskNames.contains(achievement
										.getName())) {
									advancedTaskNames.add(achievement.getName());
								} else {
									displayItems.remove(achievement);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				adapter.setTasks(taskItems);
				adapter.setItems(displayItems);

				listView.setHeaderView(headerView);

				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * The session already holds the final count while the label is still counting toward it.
	 */
	public final void updateDiamondCount(int count) {
		startCount = UserSession.getInstance().getCrystals();
		targetCount = count;
		UserSession.getInstance().setCrystals(targetCount);
		startCountAnimation();
	}

	private void startCountAnimation() {
		// 控制动画速度
		stepSize = Math.max(2, (targetCount - startCount) / 50);
		if (handler == null) {
			handler = new Handler();
		}
		handler.post(new DiamondCounterAnimator(this));
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending callback and message, stopping the poller and the
			// animator once the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error);
		switch (request.getCode()) {
		case 200:
			listView.setEmptyView(findViewById(R.id.empty_view_fail));
			break;
		}
	}

	public final void showEmptyState() {
		listView.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Buy (12) and forward (25) both animate to the session's count on RESULT_OK. startCount
		// keeps the value it got in onCreate or in the last updateDiamondCount.
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				targetCount = UserSession.getInstance().getCrystals();
				startCountAnimation();
			}
			break;
		case 25:
			if (resultCode == RESULT_OK) {
				targetCount = UserSession.getInstance().getCrystals();
				startCountAnimation();
			}
			break;
		}
	}

	/**
	 * Achieve starts without a result, so returning from it does not animate. Forward and buy use
	 * the request codes that onActivityResult matches.
	 */
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.achieve:
			MobclickAgent.onEvent(this, "ToAchieveDiamond");
			intent = new Intent(this, DiamondAchieveActivity.class);
			startActivity(intent);
			break;
		case R.id.forward:
			MobclickAgent.onEvent(this, "ToForwardDiamond");
			intent = new Intent(this, DiamondForwardActivity.class);
			startActivityForResult(intent, 25);
			break;
		case R.id.buy:
			startActivityForResult(new Intent(this, DiamondBuyActivity.class), 12);
			break;
		case R.id.button_reload:
			MobclickAgent.onEvent(this,
					"MakeDiamondButtonReload");
			loadTasks();
			break;
		}

	}

}
