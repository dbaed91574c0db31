/*
 * Shows a grid answer sheet and coloured totals for one exercise set, built from counts and
 * per-page results passed in the launching intent. Tapping a cell returns its position as
 * CURRENT_INDEX and closes the sheet. Clearing records is sent to the server under code 301 when
 * the network is up and applied locally once the reply arrives. Offline it is applied at once and
 * the set is marked pending. Back returns resultIntent, which holds CLEAR_RECORDS after a clear.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseAnswerSheetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private int correctCount, wrongCount;
    /**
     * The total number of questions in the set, read from the UNANSWERED_COUNT extra.
     */
    int questionCount;
    /**
     * Page index as a string mapped to 1 for correct or 0 for wrong; unanswered pages have no key.
     */
    JSONObject stats;
    private boolean subjective;
    private String type;
    private int missionId;
    private int knowledgeId;
    private AnswerSheetAdapter sheetAdapter;
    /**
     * Null until a clear or a cell tap creates it; onBackPressed returns whatever it holds.
     */
    private Intent resultIntent;

    /**
     * Colour spans use fixed character offsets into the formatted resource strings and the marker
     * texts in the code. Changing those strings means changing the offsets. The subjective second
     * number is questionCount minus correct.
     */
    private void updateStatsText() {
        SpannableStringBuilder builder;
        if (subjective) {
            String text = getString(R.string.stats_subjective, correctCount, questionCount - correctCount);
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_green)), 4, text.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The third number is the unanswered count; for example, 20 questions with 12 correct
            // and 3 wrong gives 5.
            String text = getString(R.string.stats_objective, correctCount, wrongCount, (questionCount - correctCount - wrongCount));
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_green)), 2, text.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wrong_red)), text.indexOf("答错") + 2, text.indexOf("未答") - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) findViewById(R.id.text_stats)).setText(builder);
        sheetAdapter.notifyDataSetChanged();
    }

    /**
     * Zeroes the counts and the stats field, redraws the totals and grid, then saves empty records
     * and zero stats to MissionDatabase. It also writes those stats into the matching level of the
     * mission and saves that level, stopping at the first match.
     */
    private void clearRecords() {
        try {
            correctCount = wrongCount = 0;
            stats = new JSONObject();
            updateStatsText();
            ExamInfo mission = UserSession.getInstance().findPosition(missionId);
            // A new local object that shadows the field; this one is what gets stored.
            JSONObject stats = new JSONObject();
            stats.put("correct", 0);
            stats.put("wrong", 0);
            stats.put("currentIndex", 0);
            MissionDatabase.getInstance().saveExercise(missionId, knowledgeId, type, new JSONArray(), stats);
            // Created here only when no result intent exists yet, so ExerciseActivity resets its
            // records when the sheet returns.
            if (resultIntent == null) {
                resultIntent = new Intent();
                resultIntent.putExtra("CLEAR_RECORDS", true);
            }
            for (LevelGroup chapter : (List<LevelGroup>) mission.getChapters()) {
                for (LevelInfo item : (List<LevelInfo>) chapter.getLevels()) {
                    if (item.getKnowledgeId() == knowledgeId) {
                        item.findTypeStat(type).put("stats", stats);
                        MissionDatabase.getInstance().saveLevel(missionId, chapter.getId(), item);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        super.handleResponse(request, result);
        // The server confirmed the clear, so the local data is cleared to match.
        switch (request.getCode()) {
            case 301:
                clearRecords();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // resultIntent may be null here, and ExerciseActivity then makes no change.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_clear_record:
                MobclickAgent.onEvent(this, "ExerciseRecordClear");
                try {
                    // Online, local records are cleared only after the server replies to code 301.
                    if (RequestManager.isNetworkAvailable()) {
                        JSONObject request = new JSONObject();
                        request.put("token", UserSession.getInstance().getToken());
                        request.put("map_id", missionId);
                        request.put("knowledge_id", knowledgeId);
                        request.put("type", type);
                        request.put("stats", new JSONObject());
                        request.put("data", new JSONArray());
                        sendRequest(request, 301);
                    } else {
                        clearRecords();
                        // The pending mark makes ExerciseBookActivity load these cleared local
                        // records instead of the server's.
                        MissionDatabase.getInstance().savePendingExercise(missionId, knowledgeId, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_answer_sheet);
        initTitleBar();
        enableHomeUp();
        try {
            correctCount = getIntent().getIntExtra("CORRECT_COUNT", 0);
            wrongCount = getIntent().getIntExtra("WRONG_COUNT", 0);
            questionCount = getIntent().getIntExtra("UNANSWERED_COUNT", 0);
            type = getIntent().getStringExtra("TYPE");
            missionId = getIntent().getIntExtra("MISSION_ID", 0);
            knowledgeId = getIntent().getIntExtra("KNOWLEDGE_ID", 0);
            subjective = getIntent().getBooleanExtra("IS_SUBJECTIVE", false);
            String json = getIntent().getStringExtra("STATS");
            // Parses the per-page results built by ExerciseActivity; all extras are read inside
            // one try, so a failure leaves the remaining fields at their defaults.
            stats = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        sheetAdapter = new AnswerSheetAdapter(this, this);
        gridView.setAdapter(sheetAdapter);
        updateStatsText();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        // The grid position is the page index, since ExerciseActivity keyed stats by page.
        resultIntent.putExtra("CURRENT_INDEX", position);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }
}
