/*
 * Shows the chapters of one mission, found in UserSession by the MISSION_ID extra, as a clickable
 * list, and drives the offline map download area and a live course prompt around it. onCreate
 * resolves the mission, renders the download state, starts 500 ms progress polling while a
 * download index is set, and sends background requests by code (300 knowledge stats, 303 update
 * check). handleResponse dispatches every reply by request code, and later steps use the state
 * those replies leave, such as updateList. The show* methods share one TypedValue to resolve theme
 * icons and colors, so they need onCreate to have run first.
 */
package com.landelia.fundqualification;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MissionMapAdapter;
import com.landelia.fundqualification.dialog.MissionMapTutorialDialog;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.service.FileDownloadService;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;

import java.text.DecimalFormat;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionMapActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Registered as the positive button handler of the map update dialog raised in the 303 branch
     * of handleResponse.
     */
    private DialogInterface.OnClickListener updateListener = new MissionMapServiceListener(this);
    /**
     * Holds the "updates" array of the latest 303 reply and stays null until one arrives;
     * startDownload sends its JSON text to the download service.
     */
    JSONArray updateList;
    int missionId;
    ExamInfo mission;
    private MissionMapAdapter adapter;
    private LevelInfo currentSection;
    /**
     * Server time in seconds (now() / 1000), compared against each live entry's end_time in
     * findLiveCourseIndex.
     */
    private long currentTime;
    private JSONObject liveCourse;
    /**
     * Scratch value reused by every show* method to resolve theme attributes; created in onCreate.
     */
    private TypedValue typedValue;
    private Timer timer;
    /**
     * Replaced on each startProgressPolling, so cancelProgressTask reaches only the most recently
     * scheduled task.
     */
    MissionMapTimerTask progressTask;
    MissionMapHandler progressListener;
    TextView downloadProgress;
    TextView downloadStatus;

    // Asks before downloading the offline package, showing its size and the current network type
    void showDownloadDialog(long size, String url) {
        // Any exception while building the dialog is printed and no dialog appears.
        try {
            if (!RequestManager.isNetworkAvailable()) {
                showNoNetworkToast();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Only WiFi yields the WiFi text; every other active network type is described as
                // mobile.
                String network = getString(((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                        ? R.string.in_wifi_network : R.string.in_mobile_network) + "\n";
                // Converts bytes to megabytes with one decimal, e.g. 5,767,168 bytes / 1024 / 1024
                // = 5.5.
                builder.setMessage(network + getString(R.string.offline_package_size,
                        new DecimalFormat("0.0").format(size / 1024.0 / 1024.0)));
                builder.setPositiveButton(R.string.download, new MissionMapDownloadListener(this, url));
                // A null listener lets the negative button simply dismiss the dialog.
                builder.setNegativeButton(R.string.forget_it, null);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the task, leaving the Timer alive so startProgressPolling can schedule a new
     * one on it.
     */
    void cancelProgressTask() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    private void showLiveCourse() {
        // Seconds are used so the value matches the end_time values compared later.
        currentTime = ServerClock.getInstance().now() / 1000;
        // The bottom bar, divider and prompt are hidden first; only the prompt is shown again, and
        // only when a live entry is found.
        findViewById(R.id.map_bottom).setVisibility(View.GONE);
        findViewById(R.id.divide_line).setVisibility(View.GONE);
        findViewById(R.id.to_live_course).setVisibility(View.GONE);

        // Picks the level whose course date equals today's day start; if several match, the last
        // one wins. currentSection is not cleared beforehand, so a level selected on an earlier
        // call stays when none matches now.
        long time = ServerClock.getInstance().getDayStart();
        for (LevelGroup chapter : mission.getChapters()) {
            for (LevelInfo level : chapter.getLevels())
                if (level.getCourseDate() == time) currentSection = level;
        }


        // With no live sessions the method returns and the live prompt stays hidden.
        if (currentSection == null || currentSection.getLives() == null || currentSection.getLives().length() == 0)
            return;

        // -1 means no live entry ends after currentTime, so the prompt stays hidden.
        int index = findLiveCourseIndex();

        if (index != -1) {
            // Kept in a field because the to_live_course click reads material_id and live_code
            // from it.
            liveCourse = currentSection.getLives().optJSONObject(index);
            String start = AppUtils.getInstance().formatTime(liveCourse.optLong("start_time"));
            String end = AppUtils.getInstance().formatTime(liveCourse.optLong("end_time"));

            ((TextView) findViewById(R.id.to_live_course)).setText(getString(R.string.live_course_prompt, start, end));
            findViewById(R.id.to_live_course).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the index of the live entry whose end_time is the nearest one still in the future.
     * Trace with currentTime 1000 and end_times [900, 1500, 1200]: i=0 gives minDiff -100 and
     * index -1; i=1 gives minDiff 500 and index 1; i=2 gives diff 200 < 500, so index 2. Ties keep
     * the earlier entry.
     */
    private int findLiveCourseIndex() {
        int index = -1;
        JSONArray times = currentSection.getLives();
        long minDiff = 0;
        for (int i = 0; i < times.length(); ++i)
            try {
                JSONObject time = times.getJSONObject(i);
                // While minDiff is not positive, no future entry has been found yet, so the next
                // entry is tried as the first candidate.
                if (minDiff <= 0) {
                    minDiff = time.optLong("end_time") - currentTime;
                    if (minDiff <= 0)
                        index = -1;
                    else index = i;
                } else {
                    long diff = time.optLong("end_time") - currentTime;
                    if (diff > 0 && minDiff > diff) {
                        index = i;
                        minDiff = diff;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        return index;
    }

    // Starts downloading the map updates and refreshes the map stats and error logs
    void startDownload() {
        Intent intent = new Intent(this, FileDownloadService.class);
        // Despite the key name, this carries the whole updates array as JSON text, not one URL.
        intent.putExtra("URL", updateList.toString());
        intent.putExtra("IS_BATCH_DOWNLOAD", false);
        intent.putExtra("MISSION_ID", missionId);
        startService(intent);
        try {
            JSONObject request = new JSONObject();
            request.put("token", UserSession.getInstance().getToken());
            request.put("map_id", missionId);
            // The 301 reply refreshes map stats. include_logs is then added to the same object for
            // the 29 request, whose reply's error_logs are saved to MissionDatabase.
            sendBackgroundRequest(request, 301);
            request.put("include_logs", true);
            sendBackgroundRequest(request, 29);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One Timer per activity, created lazily; the new task runs at once and then every 500 ms
     * until cancelled.
     */
    final void startProgressPolling() {
        if (timer == null)
            timer = new Timer();
        progressTask = new MissionMapTimerTask(this);

        timer.schedule(progressTask, 0, 500);
    }

    final void showAlreadyOffline() {
        getTheme().resolveAttribute(R.attr.iconMapAlreadyExist, typedValue, true);
        downloadProgress.setBackgroundResource(typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.textColorAlreadyOffline, typedValue, true);
        downloadStatus.setTextColor(ContextCompat.getColor(this, typedValue.resourceId));
        downloadProgress.setText("");

        downloadStatus.setText(getString(R.string.already_offline));

        // Disabling the layout keeps a tap from starting another download of a map already stored.
        findViewById(R.id.download_layout).setEnabled(false);
    }

    final void showNotDownloaded() {
        getTheme().resolveAttribute(R.attr.iconMapNotDownload, typedValue, true);
        downloadProgress.setBackgroundResource(typedValue.resourceId);
        downloadStatus.setText(getString(R.string.to_download));

        downloadProgress.setText("");
        findViewById(R.id.download_layout).setEnabled(true);
    }

    final void showDownloading() {
        getTheme().resolveAttribute(R.attr.iconMapIsLoading, typedValue, true);
        downloadProgress.setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.download_layout).setEnabled(false);

        downloadStatus.setText(getString(R.string.downloading));
    }

    final void showExtracting() {
        getTheme().resolveAttribute(R.attr.iconMapIsLoading, typedValue, true);
        downloadProgress.setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.download_layout).setEnabled(false);

        downloadStatus.setText(getString(R.string.extracting));
    }

    /**
     * Checks run in priority order. A stored version above 0 wins; otherwise currentIndex >= 100
     * means extracting, 0 to 99 means downloading, and a negative value means not downloaded. For
     * example, currentIndex 100 with no stored version shows extracting.
     */
    private void updateDownloadState() {
        if (MissionDatabase.getInstance().downloadedMapVersion(mission.getId()) > 0)
            showAlreadyOffline();
        else if (mission.getCurrentIndex() >= 100)
            showExtracting();
        else if (mission.getCurrentIndex() >= 0)
            showDownloading();
        else showNotDownloaded();
    }

    /**
     * Runs only when online, the mission is not flagged and its all-count is 0. It collects every
     * non-zero knowledge id from all levels, and the 300 reply applies stats to the mission.
     */
    private void syncKnowledgeIds() {
        if (!RequestManager.isNetworkAvailable() || mission.isFlagged()
                || mission.getAllCount() != 0) return;

        try {
            JSONArray ids = new JSONArray();
            for (LevelGroup chapter : mission.getChapters())
                for (LevelInfo level : chapter.getLevels()) {
                    if (level.getKnowledgeId() != 0)
                        ids.put(level.getKnowledgeId());
                }
            // An empty id list sends nothing.
            if (ids.length() > 0) {
                JSONObject request = new JSONObject();
                request.put("token", UserSession.getInstance().getToken());
                request.put("map_id", missionId);
                request.put("knowledge_ids", ids);

                sendBackgroundRequest(request, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public final void handleResponse(Request request, JSONObject response) {
        // The base handling runs before the code-specific branches.
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 300:
                AppUtils.applyStats(mission, response);
                break;
            case 301:
                AppUtils.applyMapStats(mission, response);
                break;
            case 29:
                MissionDatabase.getInstance().saveMistakesFromJson(response.optJSONArray("error_logs"), missionId);
                break;
            case 303:
                try {
                    // If "updates" is absent, optJSONArray yields null and the length call throws
                    // into the catch, so no dialog shows.
                    updateList = response.optJSONArray("updates");
                    if (updateList.length() != 0) {
                        int version = 0;
                        // Finds the highest version to show, e.g. versions 3, 5 and 4 produce 5 in
                        // the message.
                        for (int i = 0; i < updateList.length(); ++i) {
                            JSONObject update = updateList.optJSONObject(i);
                            int v = update.optInt("version");
                            if (v > version)
                                version = v;
                        }
                        showOptionsDialog(R.string.map_update_title, getString(R.string.map_update_message, version),
                                R.string.update_dialog_positive, R.string.update_dialog_negative, updateListener, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 204:
                // The live course reply opens its live_url in a web view.
                Intent intent = new Intent(this, WebViewActivity.class);
                String url = response.optString("live_url");
                intent.putExtra("URL", url);
                intent.putExtra("INTENT_FROM_CARD_DETAIL", true);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 18 comes from MorePatternsActivity; result code 2 restarts the file size
            // check for the mission's URL.
            case 18:
                if (resultCode == 2)
                    (new FileSizeTask(this)).execute(mission.getUrl());
                break;
        }
    }

    /**
     * Re-resolves the mission if needed and finishes the screen with an error toast when it still
     * cannot be found, so every branch below can use mission.
     */
    public void onClick(View v) {
        if (mission == null) {
            mission = UserSession.getInstance().findPosition(missionId);
        }
        if (mission == null) {
            showToast(R.string.unknown_error);
            finish();
            return;
        }

        switch (v.getId()) {
            case R.id.title_button_side: // 更多...
                MobclickAgent.onEvent(this, "ToMorePatterns");
                Intent intent = new Intent(this, MorePatternsActivity.class);
                intent.putExtra("MISSION_ID", missionId);
                startActivityForResult(intent, 18);
                break;
            case R.id.data: // 任务档案
                MobclickAgent.onEvent(this, "ToMissionData");
                intent = new Intent();
                intent.putExtra("MISSION_ID", mission.getId());
                intent.setClass(this, MissionInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_mistake_collection: // 错题集
                MobclickAgent.onEvent(this, "ToErrorQuestionSet");
                intent = new Intent(this, ErrorLibraryActivity.class);
                intent.putExtra("MISSION_ID", missionId);
                startActivity(intent);
                break;
            case R.id.pass_record: // 通关战绩
                // A mission with no answered questions shows a toast instead of opening the log
                // list.
                if (mission.getTotalQuestions() <= 0) {
                    showToast(R.string.no_record);
                    return;
                }
                MobclickAgent.onEvent(this, "ToLogList");
                intent = new Intent();
                intent.setClass(this, LogListActivity.class);
                intent.putExtra("MISSION_ID", missionId);
                startActivity(intent);
                break;
            case R.id.download_layout: // 离线地图
                (new FileSizeTask(this)).execute(mission.getUrl());
                break;
            case R.id.to_live_course:
                // liveCourse is only set when showLiveCourse found an entry, which is also the
                // only case where this view is made visible.
                JSONObject params = new JSONObject();
                try {
                    params.put("token", UserSession.getInstance().getToken());
                    params.put("material_id", liveCourse.optInt("material_id"));
                    params.put("live_code", liveCourse.optString("live_code"));
                    CodedJsonObjectRequest liveCourseRequest = new CodedJsonObjectRequest(204, params, this, this);
                    // The loading indicator is tied to this request before it is queued.
                    showLoading(liveCourseRequest);
                    RequestManager.getInstance().add(liveCourseRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(this, "SprintMapBottomPrompt");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misssion_map);

        Intent intent = getIntent();
        // 0 means the extra is missing, in which case the id saved by onSaveInstanceState is used.
        missionId = intent.getIntExtra("MISSION_ID", 0);
        progressListener = new MissionMapHandler(this);

        if (missionId == 0 && savedInstanceState != null) {
            missionId = savedInstanceState.getInt("MISSION_ID");
        }
        mission = UserSession.getInstance().findPosition(missionId);

        if (mission == null) {
            showToast(R.string.unknown_error);
            finish();
            return;
        }

        typedValue = new TypedValue();

        initTitleBar();
        setTitleText(mission.getName());

        // A mission whose flag is "1" gets no side button and no tutorial, but does get the live
        // course check.
        if (!mission.getFlag().equals("1"))
            findViewById(R.id.title_button_side).setVisibility(View.VISIBLE);

        enableHomeUp();

        downloadStatus = (TextView) findViewById(R.id.download_status);
        downloadProgress = (TextView) findViewById(R.id.download_progress);

        // Must follow the two findViewById calls, since the show* methods write to those views.
        updateDownloadState();

        adapter = new MissionMapAdapter(this);
        adapter.setItems(mission.getChapters());

        ListView missionMapList = (ListView) findViewById(R.id.mission_map_listview);
        missionMapList.setAdapter(adapter);
        missionMapList.setOnItemClickListener(this);

        // The tutorial appears once; the setting is cleared only when it was actually shown, so a
        // flag "1" mission leaves it set.
        boolean firstTime = AppUtils.getInstance().getBooleanSetting("NEW_TO_MISSION_MAP", true);
        if (firstTime && !mission.getFlag().equals("1")) {
            MissionMapTutorialDialog dialog = new MissionMapTutorialDialog();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(dialog, "dialog");
            fragmentTransaction.commitAllowingStateLoss();

            AppUtils.getInstance().putBooleanSetting("NEW_TO_MISSION_MAP", false);
        }

        // A non-negative index means a download is in progress (see updateDownloadState), so
        // progress polling resumes.
        if (mission.getCurrentIndex() >= 0)
            startProgressPolling();

        syncKnowledgeIds();

        // Only a map stored offline (version > 0) is checked for updates; the 303 reply may raise
        // the update dialog.
        int version = MissionDatabase.getInstance().downloadedMapVersion(missionId);

        if (version > 0) {
            try {
                JSONObject checkUpdateRequest = new JSONObject();
                checkUpdateRequest.put("token", UserSession.getInstance().getToken());
                checkUpdateRequest.put("map_id", missionId);
                checkUpdateRequest.put("current_version", version);

                sendBackgroundRequest(checkUpdateRequest, 303);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mission.getFlag().equals("1")) {
            showLiveCourse();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops polling; purge drops the cancelled tasks from its queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A chapter is locked when it is not the first, has no passed level, the previous chapter
        // is not fully passed and ServerClock does not accept the current day for it. Example:
        // chapter 2 with 0 passed after chapter 1 at 3 of 5 is blocked unless the day is valid.
        if (position != 0 && (mission.getChapters().get(position).getLastPassedIndex() <= 0) &&
                (mission.getChapters().get(position - 1).getLastPassedIndex() !=
                        mission.getChapters().get(position - 1).getLevelCount()) &&
                !ServerClock.getInstance().isCurrentDayValid(mission.getChapters().get(position))) {
            // The message variant depends on whether ServerClock has a day record for the mission.
            showOptionsDialog(R.string.prompt,
                    getString(ServerClock.getInstance().hasDayRecord(mission) ?
                            R.string.message_complete_previous_chapters_time : R.string.message_complete_previous_chapters),
                    R.string.got_it, 0, null, null);
            return;
        }

        Intent intent = new Intent(this, LevelListActivity.class);
        intent.putExtra("MISSION_ID", mission.getId());
        intent.putExtra("CHAPTER_ID", ((LevelGroup) adapter.getItem(position)).getId());
        startActivity(intent);
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes the download state and list on return, since another screen or the service may
        // have changed them.
        updateDownloadState();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (mission.isFlagged())
            showLiveCourse();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can recover the mission id when the intent extra is 0.
        outState.putInt("MISSION_ID", missionId);
        super.onSaveInstanceState(outState);
    }
}
