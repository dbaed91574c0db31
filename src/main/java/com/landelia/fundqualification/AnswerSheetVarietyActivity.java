/*
 * Groups the current course questions by type into one titled grid per type, and either returns
 * the chosen question's overall index or submits the exam. onCreate reads the extras, then
 * loadVarieties collects the distinct types and buildSheets inflates one row per type; buildSheets
 * needs both lists that loadVarieties fills. Submit sends the exam JSON with request code 103. Its
 * response, or the offline path for type 4, leads to startResultActivity, which works out a rank
 * and opens the result screen. Closing or going back returns RESULT_CANCELED.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.AnswerSheetAdapter;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerSheetVarietyActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Distinct question types in first-seen order; index i here matches group i in
     * groupedQuestions and the tag on that group's grid.
     */
    private List varieties;
    private List questions;
    private LinearLayout contentLayout;
    /**
     * One question list per type, in the same order as varieties; onItemClick uses the sizes to
     * turn a grid position into an overall index.
     */
    private List groupedQuestions;
    private boolean isAnswerFinished;
    /**
     * Exam submission JSON from the caller; it is sent as the request body and also passed on to
     * the result screen.
     */
    private String examSubmitJson;
    private int fromType;
    private int missionId;

    private void startResultActivity(JSONObject result) {
        // Stays -1 if examSubmitJson is null or unparseable, since any exception is caught.
        int examId = -1;
        try {
            examId = new JSONObject(examSubmitJson).optInt("exam_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int rank = -1;
        // Only type 5 takes a rank from the server reply. Other types mark the exam finished
        // locally and keep rank -1, and so does type 5 when the reply has no "exam" object.
        if (fromType == 5) {
            JSONObject examJson = result.optJSONObject("exam");
            if (examJson != null) {
                int allRank = examJson.optInt("all_rank");
                if (allRank == 0) {
                    rank = 100;
                } else {
                    // Percentage of participants ranked behind the user
                    int userRank = examJson.optInt("user_rank");
                    // Integer percentage; for example, all_rank 200 and user_rank 50 give (200 -
                    // 50) * 100 / 200 = 75. An all_rank of 0 is handled above as 100, which avoids
                    // dividing by zero.
                    rank = (allRank - userRank) * 100 / allRank;
                }
            }
        } else {
            DbStore.getInstance();
            DbStore.setExamFinished(examId);
        }

        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("MISSION_ID", missionId);
        intent.putExtra("FROM_TYPE", fromType);
        intent.putExtra("INTENT_EXAM_RESULT_JSON", examSubmitJson);
        intent.putExtra("INTENT_EXAM_ID", examId);
        intent.putExtra("INTENT_EXAM_RANK", rank);
        startActivityForResult(intent, 0);
    }

    private void loadVarieties() {

        varieties = new ArrayList();
        // Replaces the empty list set in onCreate. If getCourses returns null, size() throws, the
        // exception is caught, varieties stays empty and no sheets are built.
        questions = AppUtils.getInstance().getCourses();

        try {
            for (int i = 0; i < questions.size(); i++) {
                String variety = ((QuestionAnswer) questions.get(i)).getType();
                // The contains check keeps each type only once while preserving the order in which
                // types first appear.
                if (!varieties.contains(variety))
                    varieties.add(variety);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildSheets() {
        groupedQuestions = new ArrayList();

        for (int i = 0; i < varieties.size(); i++) {
            List tmpQuestions = new ArrayList();
            int emptyAnswerCount = 0;
            // Each type rescans the whole question list and matches with equals on the type;
            // emptyAnswerCount counts the group's questions with no user answer.
            for (QuestionAnswer q : (List<QuestionAnswer>) questions) {
                if (q.getType().equals(varieties.get(i))) {
                    tmpQuestions.add(q);
                    if (TextUtils.isEmpty(q.getUserAnswer()))
                        emptyAnswerCount += 1;
                }
            }
            groupedQuestions.add(tmpQuestions);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.variety_answer_sheet, null);
            TextView textTitle = (TextView) row.findViewById(R.id.add_text);
            // A finished exam shows only the type name; an unfinished one formats the type
            // together with its count of unanswered questions.
            textTitle.setText(isAnswerFinished ? (String) varieties.get(i) : getString(R.string.title_sheet_not_finished, varieties.get(i), emptyAnswerCount));
            GridView gridView = (GridView) row.findViewById(R.id.add_grid);
            AnswerSheetAdapter adapter = new AnswerSheetAdapter(this);
            adapter.setShowAnswer(isAnswerFinished);
            gridView.setAdapter(adapter);
            // The tag stores the group index, which onItemClick reads back from the parent grid.
            gridView.setTag(i);
            adapter.setItems(tmpQuestions);
            adapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(this);
            contentLayout.addView(row);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet_variety);
        // Counts as finished when the extra is absent, which hides the submit button; fromType
        // defaults to 6.
        isAnswerFinished = getIntent().getBooleanExtra("IS_ANSWER_FINISHED", true);
        examSubmitJson = getIntent().getStringExtra("INTENT_EXAM_SUBMIT");
        fromType = getIntent().getIntExtra("FROM_TYPE", 6);
        missionId = getIntent().getIntExtra("MISSION_ID", 0);
        initTitleBar();
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        if (isAnswerFinished)
            findViewById(R.id.submit).setVisibility(View.GONE);
        // A placeholder only; loadVarieties replaces it immediately.
        questions = new ArrayList();
        loadVarieties();
        buildSheets();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_answer_sheet, menu);
        return true;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int index = ((Integer) parent.getTag()).intValue();
        // Offset the position by the sizes of all preceding groups
        int removed = 0;
        // Adds the sizes of all earlier groups. For example, groups of 10, 5 and 8 questions and a
        // tap on position 2 of the third grid give 10 + 5 + 2 = 17.
        for (int i = 0; i < index && i < this.groupedQuestions.size(); i++) {
            removed += ((List) this.groupedQuestions.get(i)).size();
        }
        int questionId = removed + position;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("QUESTION_INDEX", questionId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.answer_sheet_close:
                MobclickAgent.onEvent(this, "ExamAnswerSheetClose");
                closeWithResult();
                handled = true;
                break;
        }
        return handled;
    }

    private void closeWithResult() {

        Intent resultIntent = new Intent();
        // The menu close and the back key both end here, so the caller gets no QUESTION_INDEX.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public final void handleResponse(Request request, JSONObject jsonObject) {
        super.handleResponse(request, jsonObject);
        // super.handleResponse runs first for every code; only code 103, the exam submission,
        // leads to the result screen.
        switch (request.getCode()) {
            default:
                break;
            case 103:
                startResultActivity(jsonObject);
                break;
        }
    }

    public void onBackPressed() {
        closeWithResult();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.submit:
                MobclickAgent.onEvent(this, "ExamAnswerSheetSubmit");
                try {
                    JSONObject jsonObject = new JSONObject(examSubmitJson);
                    // Type 4 keeps a local copy either way. When offline, it saves the results and
                    // goes straight to the result screen with the submission JSON standing in for
                    // a server reply. When online, it records the submission and then sends it.
                    if (fromType == 4) {
                        if (!RequestManager.isNetworkAvailable()) {
                            MissionDatabase.getInstance().saveExamResults(jsonObject.optInt("exam_id"), examSubmitJson);
                            startResultActivity(jsonObject);
                            return;
                        }
                        MissionDatabase.getInstance().saveSubmittedExam(jsonObject.optInt("exam_id"), examSubmitJson);
                        sendRequest(jsonObject, 103);
                        return;
                    }
                    // Every other type sends without storing anything locally.
                    sendRequest(jsonObject, 103);
                } catch (JSONException e) {
                    // If examSubmitJson is invalid, the exception is only logged and nothing is
                    // sent.
                    e.printStackTrace();
                }
        }
    }

    public void onResponse(Request request, Object object) {
        handleResponse(request, (JSONObject) object);
    }
}
