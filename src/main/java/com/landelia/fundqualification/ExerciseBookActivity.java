/*
 * Lists a mission's chapters in an expandable list and starts ExerciseActivity for a chosen
 * knowledge point and question type. setExerciseParams must run first to fix the chapter, point
 * and type. The questions then come from the reply to request code 302 or from loadLocalQuestions,
 * and loadExercises stores them in AppUtils and starts the exercise with request code 8. On
 * create, a code 301 request fetches the mission's stats, which are applied to the mission before
 * the list is refreshed.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.landelia.fundqualification.adapter.ChapterExpandableAdapter;
import com.landelia.fundqualification.adapter.ExerciseBookAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseBookActivity extends BaseActivity {
    private int missionId;
    ExamInfo mission;
    private ExpandableListView listView;
    /**
     * chapterIndex and pointIndex locate the level inside mission, while knowledgeId selects the
     * questions and records in MissionDatabase.
     */
    private int chapterIndex, knowledgeId, pointIndex;
    private String type;
    private ChapterExpandableAdapter bookAdapter;
    private ExerciseBookAdapter listAdapter;
    private TextView totalText;

    /**
     * Builds QuestionAnswer objects from the questions array and stores them in AppUtils for
     * ExerciseActivity to read. Records and the last page go in intent extras, and any exception
     * stops the launch.
     */
    private void loadExercises(JSONObject result) {
        try {
            JSONArray questionArray = result.optJSONArray("questions");
            List<QuestionAnswer> questions = new ArrayList<QuestionAnswer>();
            for (int i = 0; i < questionArray.length(); i++) {
                questions.add(new QuestionAnswer(questionArray.optJSONObject(i)));
            }
            AppUtils.getInstance().saveCourses(questions);
            JSONArray data = null;
            // A pending mark means local records not yet confirmed by the server, so they take
            // precedence over the reply's data.
            if (MissionDatabase.getInstance().hasPendingExercise(missionId, knowledgeId, type)) {
                data = MissionDatabase.getInstance().getExerciseData(missionId, knowledgeId, type);
            } else {
                data = result.optJSONArray("data");
            }
            Intent intent = new Intent(this, ExerciseActivity.class);
            if (data != null) {
                intent.putExtra("EXERCISE_DATA", data.toString());
            }
            intent.putExtra("MISSION_ID", missionId);
            intent.putExtra("KNOWLEDGE_ID", knowledgeId);
            intent.putExtra("TYPE", type);
            // The saved currentIndex is passed on, but ExerciseActivity uses it only when every
            // question is answered.
            JSONObject stats = mission.findChapter(chapterIndex).findLevel(pointIndex).findStatByType(type).optJSONObject("stats");
            if (stats != null) {
                intent.putExtra("CURRENT_INDEX", stats.optInt("currentIndex"));
                intent.putExtra("STATS", stats.toString());
            }
            // Code 8 returns to onActivityResult, which refreshes the list.
            startActivityForResult(intent, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network no request is sent, and the list shows the mission's stats as they are.
     */
    private void syncRecords() {
        if (RequestManager.isNetworkAvailable()) {
            try {
                JSONObject request = new JSONObject();
                request.put("token", UserSession.getInstance().getToken());
                request.put("map_id", missionId);
                sendRequest(request, 301);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        super.handleResponse(request, result);
        switch (request.getCode()) {
            case 301:
                // Applies the fetched stats to mission and redraws the chapter list.
                AppUtils.applyMapStats(mission, result);
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
                break;
            case 302:
                loadExercises(result);
                break;
        }
    }

    /**
     * Must be called before loadExercises or loadLocalQuestions, which use these values; the
     * adapter is kept so onActivityResult can refresh it.
     */
    public final void setExerciseParams(ExerciseBookAdapter adapter, int chapterIndex, int knowledgeId, int pointIndex, String type) {
        listAdapter = adapter;
        this.chapterIndex = chapterIndex;
        this.knowledgeId = knowledgeId;
        this.pointIndex = pointIndex;
        this.type = type;
    }

    /**
     * Launches from stored questions only when their number equals the level's count stat. For
     * example, count 30 with 28 stored shows incorrect_local_questions, and 32 stored shows
     * abnormal_local_questions. On a match it builds an object shaped like the server reply.
     */
    public final void loadLocalQuestions() {
        try {
            JSONArray questions = MissionDatabase.getInstance().getQuestions(knowledgeId, type);
            int dbCount = mission.findChapter(chapterIndex).findLevel(pointIndex).findStatByType(type).optInt("count");
            if (dbCount > questions.length()) {
                showToast(R.string.incorrect_local_questions);
            } else if (dbCount < questions.length()) {
                showToast(R.string.abnormal_local_questions);
            } else {
                JSONArray data = MissionDatabase.getInstance().getExerciseData(missionId, knowledgeId, type);
                JSONObject json = new JSONObject();
                json.put("questions", questions);
                json.put("data", data);
                loadExercises(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_book);
        missionId = getIntent().getIntExtra("MISSION_ID", 0);
        mission = UserSession.getInstance().findPosition(missionId);
        // Without the mission the activity stays open but binds no list and sends no sync request.
        if (mission == null) {
            showToast(R.string.unknown_error);
            return;
        }
        initTitleBar();
        enableHomeUp();
        listView = (ExpandableListView) findViewById(R.id.exercise_listview);
        totalText = (TextView) findViewById(R.id.text_total);
        totalText.setText(getString(R.string.exercise_total_questions, mission.getAllCount()));
        bookAdapter = new ChapterExpandableAdapter(this, mission);
        listView.setAdapter(bookAdapter);
        listView.setOnGroupClickListener(new ChapterLockClickListener(this));
        bookAdapter.notifyDataSetChanged();
        syncRecords();
    }
}
