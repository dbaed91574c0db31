/*
 * Shows the wrong answers of one mission, grouped by chapter and then by knowledge point, and
 * opens a practice screen over them. loadErrors gets per-knowledge error counts from the server
 * (code 29, whose logs are also saved to MissionDatabase) or, offline, from the database.
 * loadErrorCounts puts the counts in a map, and buildErrorGroups folds that map over the mission's
 * chapters into the adapter's groups and children. The practice button either requests the logs
 * (code 15, handled by showErrorLogs) or reads saved questions offline through startPractice. Both
 * paths open MistakeExplainActivity for a result that reloads the counts.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.ErrorExpandableAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.MapInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorLibraryActivity extends BaseActivity {
    private ErrorExpandableAdapter errorAdapter;
    /**
     * Parallel to errorGroups: entry i holds the MapInfo children of group i.
     */
    private List errorChildLists;
    private ExpandableListView errorList;
    private List errorGroups;
    private ExamInfo mission;
    private int missionId;
    /**
     * Maps knowledge id to its error count, rebuilt on every load.
     */
    private SparseArray countByKnowledge;
    private List knowledgeGroups;
    private View header;

    private void loadErrorCounts(JSONArray counts) {
        int i;
        // All three collections are recreated on each load, so a reload replaces the groups
        // instead of adding to them.
        this.errorGroups = new ArrayList();
        this.errorChildLists = new ArrayList();
        this.countByKnowledge = new SparseArray();
        int totalKnowledgeErrors = 0;
        // For counts [{knowledge_id 7, count 2}, {knowledge_id 9, count 3}] the map gets 7→2 and
        // 9→3, and the total is 5.
        for (i = 0; i < counts.length(); i++) {
            JSONObject rawKnowledge = counts.optJSONObject(i);
            this.countByKnowledge.put(rawKnowledge.optInt("knowledge_id"), rawKnowledge.optInt("count"));
            totalKnowledgeErrors += rawKnowledge.optInt("count");
        }
        buildErrorGroups();
        ((TextView) this.header.findViewById(R.id.question_count)).setText(getString(R.string.error_count, new Object[]{Integer.valueOf(totalKnowledgeErrors)}));
        View button_practice = this.header.findViewById(R.id.button_practice);
        // 0 is View.VISIBLE and 8 is View.GONE, so the practice button is hidden when the total is
        // zero.
        if (totalKnowledgeErrors != 0) {
            i = 0;
        } else {
            i = 8;
        }
        button_practice.setVisibility(i);
        this.errorAdapter.setMapId(this.missionId);
        this.errorAdapter.setGroups(this.errorGroups);
        this.errorAdapter.setChildren(this.errorChildLists);
        this.errorAdapter.notifyDataSetChanged();
    }

    private void loadErrors() {
        try {
            if (RequestManager.isNetworkAvailable()) {

                JSONObject param = new JSONObject();

                param.put("token", UserSession.getInstance().getToken());
                param.put("map_id", this.missionId);
                param.put("include_logs", true);
                // The reply comes back to handleResponse under code 29.
                sendRequest(param, 29);

            } else {
                MissionDatabase.getInstance();
                loadErrorCounts(MissionDatabase.getMistakeKnowledgeCounts(this.missionId));
            }

        }
         catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildErrorGroups() {
        try {
            // Filled from the mission only if onCreate has not already set it.
            if (this.knowledgeGroups == null) {
                this.knowledgeGroups = this.mission.getChapters();
            }
            for (LevelGroup missionLevel : (List<LevelGroup>) this.knowledgeGroups) {
                List levelErrorCounts = new ArrayList();
                List questionKnowledges = new ArrayList();
                int currentGroupErrors = 0;
                for (LevelInfo missionLevelInfo : (List<LevelInfo>) missionLevel.getLevels()) {
                    // Knowledge ids missing from the map read as -1, so only levels with at least
                    // one error become children; for example, a chapter with levels for ids 7 and
                    // 8, where only 7 has 2 errors, gives a group count of 2 with one child.
                    int errorCount = ((Integer) this.countByKnowledge.get(missionLevelInfo.getKnowledgeId(), Integer.valueOf(-1))).intValue();
                    if (errorCount > 0) {
                        MapInfo errorCountByKnowledge = new MapInfo();
                        errorCountByKnowledge.setCount(errorCount);
                        errorCountByKnowledge.setMapName(missionLevelInfo.getName());
                        errorCountByKnowledge.setKnowledgeId(missionLevelInfo.getKnowledgeId());
                        questionKnowledges.add(Integer.valueOf(missionLevelInfo.getKnowledgeId()));
                        levelErrorCounts.add(errorCountByKnowledge);
                        currentGroupErrors += errorCount;
                    }
                }
                // Chapters without errors are skipped, and the group and its child list are added
                // together so their indexes stay in step.
                if (!levelErrorCounts.isEmpty()) {
                    MapInfo errorCountByGroup = new MapInfo();
                    errorCountByGroup.setCount(currentGroupErrors);
                    errorCountByGroup.setMapName(missionLevel.getName());
                    // The group records the knowledge ids of its children.
                    errorCountByGroup.setQuestions(questionKnowledges);
                    this.errorGroups.add(errorCountByGroup);
                    this.errorChildLists.add(levelErrorCounts);
                }
            }
        }
        catch (Exception ex) {
            // Groups built before the exception stay in the lists.
            ex.printStackTrace();
            showToast((int) R.string.unknown_error);
        }
    }

    private void openMistakeExplain() {
        Intent detailIntent = new Intent(this, MistakeExplainActivity.class);
        detailIntent.putExtra("MISSION_ID", this.missionId);
        detailIntent.putExtra("FROM_TYPE", 2);
        startActivityForResult(detailIntent, 0);
    }

    @Override
    public final void handleResponse(Request request, JSONObject json) {
        super.handleResponse(request, json);
        switch (request.getCode()) {
            case 15:
                showErrorLogs(json);
                break;
            case 29:
                loadErrorCounts(json.optJSONArray("error_list"));
                // The error logs from the same reply are saved to the local database under this
                // mission id.
                MissionDatabase.getInstance().saveMistakesFromJson(json.optJSONArray("error_logs"), missionId);
                break;
            default:
        }
    }

    public final void startPractice(List list) {
        AppUtils.getInstance().setCourses(list);
        // In onClick's offline path this follows showLoading(null), so the progress display is
        // dismissed before the practice screen opens.
        dismissProgress();
        openMistakeExplain();
    }

    public final void showErrorLogs(JSONObject json) {
        JSONArray rawErrorLogs = json.optJSONArray("error_logs");
        List courseLespnses = new ArrayList();
        // Each log's question object becomes one QuestionAnswer, kept in log order.
        for (int i = 0; i < rawErrorLogs.length(); i++) {
            JSONObject logObject = rawErrorLogs.optJSONObject(i);
            QuestionAnswer question = new QuestionAnswer(logObject.optJSONObject("question"));
            courseLespnses.add(question);
        }
        AppUtils.getInstance().saveCourses(courseLespnses);
        openMistakeExplain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the practice screen triggers a reload; the request code is not
        // checked.
        if (resultCode == 1) {
            loadErrors();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reload:
                MobclickAgent.onEvent(this, "ErrorsButtonReload");
                loadErrors();
                break;
            case R.id.button_practice:
                MobclickAgent.onEvent(this, "ErrorsPractice");
                try {
                    if (RequestManager.isNetworkAvailable()) {
                        JSONObject param = new JSONObject();
                        param.put("token", UserSession.getInstance().getToken());
                        param.put("map_id", this.missionId);
                        sendRequestWithListeners(param, 15, this, this);
                        return;
                    }
                    // Loading is shown with no request attached, then saved questions for this
                    // mission are read from the database and handed to startPractice.
                    showLoading((Request) null);
                    startPractice(MissionDatabase.getInstance().loadMistakeQuestions(this.missionId, (JSONArray) null));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            default:
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_error_library);
        initTitleBar();
        enableHomeUp();
        this.missionId = getIntent().getIntExtra("MISSION_ID", 0);
        this.mission = UserSession.getInstance().findPosition(this.missionId);
        // Without a mission or its chapters there is nothing to group, so the screen shows an
        // error toast and closes.
        if (this.mission != null && this.mission.getChapters() != null) {
            this.knowledgeGroups = this.mission.getChapters();
            this.errorAdapter = new ErrorExpandableAdapter(this);
            this.errorList = (ExpandableListView) findViewById(R.id.expandable_listview);
            // The header is kept in a field because loadErrorCounts writes the total and toggles
            // the practice button in it.
            this.errorList.addHeaderView(this.header = getLayoutInflater().inflate(R.layout.error_list_headview, null));
            this.errorList.setAdapter(this.errorAdapter);
            loadErrors();
            return;

        }
        showToast((int) R.string.unknown_error);
        finish();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 29:
                // A failed count request shows the failure empty view instead of an empty list.
                this.errorList.setEmptyView(findViewById(R.id.empty_view_fail));
            default:
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        // Every successful response is treated as a JSONObject and passed to handleResponse.
        handleResponse(request, (JSONObject) response);
    }
}
