/*
 * Shows progress statistics for one mission the user holds, identified by the "MISSION_ID" extra.
 * onCreate looks the mission up in UserSession and sends a request with code 5 for that map id;
 * when the mission is found it stretches the progress area and fills the circle, time spent, level
 * and star counts, accuracy, ranking and update time. When the code 5 reply arrives,
 * handleResponse hands the first returned map to MissionInfoSyncThread only if its id matches and
 * the mission was found. The share menu item opens ShareDialog with the id of the info layout.
 */
package com.landelia.fundqualification;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.dialog.ShareDialog;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.CircleProgressBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionInfoActivity extends BaseActivity {
	
	/**
	 * Null when the session holds no position for missionId; then only the request is sent and no
	 * view is filled.
	 */
	ExamInfo mission;
	
	private int missionId;
	
	private CircleProgressBar progressBar;
	
	/**
	 * Counts levels with exactly 3 stars, stopping within each chapter at the first 0-star level
	 * and moving on to the next chapter; stars 3,2,3,0,3 in one chapter give 2, since the 3 after
	 * the 0 is never reached.
	 */
	private int countFullStars() {
		int count = 0;
		for (int i = 0; i < mission.getChapters().size(); i++) {
			for (int j = 0; j < mission.getChapters().get(i).getLevels().size(); j++) {
				if (mission.getChapters().get(i).getLevels().get(j).getStar() == 3) count++;
				else if (mission.getChapters().get(i).getLevels().get(j).getStar() == 0) {
					break;
				}
			}
		}
		return count;
	}
	
	@Override
	public final void handleResponse(Request volleyRequest,
									 JSONObject response) {
		switch (volleyRequest.getCode()) {
			case 5:
				try {
					// Only the first entry of "maps" is used; a missing or empty array throws and
					// is caught and logged.
					JSONArray maps = response.optJSONArray("maps");
					JSONObject mapInfo = maps.getJSONObject(0);
					if (mapInfo.optInt("id") == missionId && mission != null)
						(new MissionInfoSyncThread(this, mapInfo)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_info);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which then matches no held position.
		missionId = intent.getIntExtra("MISSION_ID", 0);
		mission = UserSession.getInstance().findPosition(missionId);
		try {
			JSONObject json = new JSONObject();
			json.put("token", UserSession.getInstance().getToken());
			json.put("map_id", missionId);
			CodedJsonObjectRequest req = new CodedJsonObjectRequest(5, json,
					this, this);
			// The request is sent even when mission is null; handleResponse then drops the reply
			// because of its null check.
			RequestManager.getInstance().add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mission != null) {
			int screenHeight = AppUtils.getInstance().getScreenMax();
			int barHeight = AppUtils.getInstance().dpToPx(50.0F);
			int marginHeight = AppUtils.getInstance().dpToPx(3.0F);
			// Unspecified specs let each layout report its natural height regardless of the screen
			// size.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			LinearLayout firstLayout = (LinearLayout) findViewById(R.id.mission_info);
			firstLayout.measure(widthSpec, heightSpec);
			// Content height is the info layout plus the 50dp bar, less the 3dp margin.
			int contentHeight = firstLayout.getMeasuredHeight() + barHeight - marginHeight;
			// Stretch the progress area so the content fills the screen
			if (contentHeight <= screenHeight) {
				LinearLayout secondLayout = (LinearLayout) findViewById(R.id.layout_progress);
				secondLayout.measure(widthSpec, heightSpec);
				int progressHeight = secondLayout.getMeasuredHeight();
				ViewGroup.LayoutParams p = secondLayout.getLayoutParams();
	            // Example: screen 1920, content 1500 and progress 400 give 1920 - 1500 + 400 =
	            // 820, so the whole content then matches the screen height; taller content leaves
	            // the height unchanged.
	            p.height = screenHeight - contentHeight + progressHeight;
	            secondLayout.setLayoutParams(p);
			}
			TypedValue colorValue = new TypedValue();
			initTitleBar();
			enableHomeUp();
			getTheme().resolveAttribute(R.attr.bgColorThemeGreen, colorValue,
					true);
			setActionBarColor(colorValue.resourceId);
			getTheme().resolveAttribute(R.attr.textTitleMine, colorValue, true);
			tintBackIcon(colorValue.resourceId);
			setTitleColor(colorValue.resourceId);
			int missionAllRank = mission.getAllRank();
			progressBar = (CircleProgressBar) findViewById(R.id.progress_percent);
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			// Integer percentage: level 7 of 20 gives 35; zero levels gives 0 rather than dividing
			// by zero.
			int percent = mission.getLevelCount() == 0 ? 0 : (mission.getCurrentLevel() * 100 / mission.getLevelCount());
			TextView text = (TextView) findViewById(R.id.progress);
			progressBar.setTextView(text);
			progressBar.setProgress(percent);
			int resId = nightMode ? R.string.mission_info_spent_hour_night : R.string.mission_info_spent_hour;
			TextView textSpentHour = (TextView)findViewById(R.id.text_spent_hour);
			String spentHour;
			// Under an hour the time is shown as hours with one decimal, so 1800 seconds gives
			// 0.5; longer times use whole hours when fewer than 60 seconds remain past the hour
			// (7230 gives 2), otherwise hours and minutes (5400 gives 1 and 30).
			if (mission.getTotalTime() < 3600) {
				spentHour = String.format(getString(resId), decimalFormat.format(mission.getTotalTime() / 3600f));
			} else {
				long time = mission.getTotalTime();
				if (time % 3600 < 60)
					spentHour = "" + (time / 3600);
				else
					spentHour = String.format(getString(nightMode ? R.string.time_format_night : R.string.time_format),
							time / 3600, time % 3600 / 60);
			}
			textSpentHour.setText(Html.fromHtml(spentHour));
			((TextView)findViewById(R.id.text_now_level)).setText(
					getString(R.string.mission_info_level, String.valueOf(mission.getCurrentLevel()), mission.getLevelCount()));
			((TextView)findViewById(R.id.text_now_star)).setText(
					getString(R.string.mission_info_level, String.valueOf(mission.getTotalStar()), mission.getLevelCount()*3));
			((TextView)findViewById(R.id.text_answer_question)).setText(mission.getTotalQuestions()+"");
			((TextView)findViewById(R.id.text_correct_precent)).setText((mission.getTotalQuestions() != 0 ? (mission.getTotalCorrect() * 100 / mission.getTotalQuestions()) : 0)+"");
			((TextView)findViewById(R.id.text_ranking)).setText(
					Html.fromHtml(getString(R.string.mission_info_finish_precent_total, ((mission.getRank() > 0) ? mission.getRank() : "--"), ((missionAllRank > 0) ? missionAllRank : "--"))));
			TextView textUpdateTime = (TextView)findViewById(R.id.update_time);
			// The pattern fixes minutes to 00, so the shown time is the current hour.
			String dateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:00").format(new Date(System.currentTimeMillis()));
			String date = dateTime.split(" ")[0];
			String hour = dateTime.split(" ")[1];
			// Drop the leading zero of the hour
			textUpdateTime.setText(getResources().getString(R.string.mission_info_update_time,
					hour.startsWith("0") ? date + " " + hour.substring(1, hour.length()) : dateTime));
			((TextView)findViewById(R.id.mission_name)).setText(mission.getName());
			TextView textRank = ((TextView)findViewById(R.id.beyond_super_scholar));
			// Night mode is read from the stored setting here, not from the nightMode field used
			// above.
			resId = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false) ? R.string.overstep_super_scholar_night : R.string.overstep_super_scholar;
			// Example: rank 20 of 200 gives (200 - 20) * 100 / 200 = 90%; rank 0 shows 0% when the
			// total is not negative, and a positive rank with a total of 0 shows "--".
			textRank.setText(
					Html.fromHtml((mission.getRank() > 0 && missionAllRank > 0) ? String.format(getString(resId), ((missionAllRank - mission.getRank()) * 100 / missionAllRank) + "%") : ((mission.getRank() == 0 && missionAllRank >= 0) ?
							String.format(getString(resId), "0%") : ((missionAllRank == 0 && mission.getRank() > 0) ? 
									String.format(getString(resId), "--") : null))));
			// The full-star count from countFullStars fills this text.
			resId = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false) ? R.string.full_star_pass_level_night : R.string.full_star_pass_level;
			textRank = ((TextView)findViewById(R.id.full_star_pass));
			textRank.setText(
					Html.fromHtml(String.format(getString(resId), countFullStars())));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mission_info, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.share) {
			MobclickAgent.onEvent(this, "MissionInfoShare");
			ShareDialog shareDialog = new ShareDialog();
			Bundle bundle = new Bundle();
			// The dialog is given the id of the info layout, which it uses as the view to share.
			bundle.putInt("SHARE_LAYOUT_ID", R.id.mission_info);
			shareDialog.setArguments(bundle);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(shareDialog, "dialog");
			// Unlike commit, committing with state loss does not throw if the activity state has
			// already been saved.
			ft.commitAllowingStateLoss();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResponse(Request volleyRequest, Object response) {
		// Responses are cast to JSON objects before the shared handler runs.
		handleResponse(volleyRequest, (JSONObject) response);
	}
	
}
