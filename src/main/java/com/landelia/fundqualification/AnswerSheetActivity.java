/*
 * Displays a grid of the course questions held by AppUtils with the correct answers shown, and
 * returns the tapped question's position to the caller as QUESTION_INDEX. The intent extras choose
 * the mission whose name labels the sheet, the level number shown beside it, and whether only
 * wrongly answered questions are listed. If no questions are loaded, it shows an error toast and
 * closes.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.landelia.fundqualification.adapter.AnswerSheetAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerSheetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private AnswerSheetAdapter adapter;

    private int levelId;
    private ExamInfo level;
    private TextView levelNameView;

    private boolean fromMistakeOnly;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        levelId = getIntent().getIntExtra("LEVEL_ID", 0);
        fromMistakeOnly = getIntent().getBooleanExtra("FROM_MISTAKE_ONLY", false);
        int missionId = getIntent().getIntExtra("MISSION_ID", 0);
        // findPosition may return null when the mission is unknown, in which case the level label
        // is left unset.
        level = UserSession.getInstance().findPosition(missionId);
        initTitleBar();

        gridView = (GridView) findViewById(R.id.grid_view);
        levelNameView = (TextView) findViewById(R.id.text_level_name);
        if (level != null)
            levelNameView.setText(getString(R.string.sheet_level_name, level.getName(), levelId));
        adapter = new AnswerSheetAdapter(this);
        adapter.setShowAnswer(true);
        List<QuestionAnswer> allQuestions = AppUtils.getInstance().getCourses();
        if (allQuestions == null) {
            showToast(R.string.unknown_error);
            finish();
        } else {
            if (fromMistakeOnly) {
                // Keep only the questions answered wrongly
                List<QuestionAnswer> mistakeQuestions = new ArrayList<>();
                for (QuestionAnswer question : allQuestions) {
                    // A subjective question counts as a mistake when its user answer is empty or
                    // "0". An objective one counts when the user answer differs from the answer
                    // text ignoring case, so "a" against "A" is correct. A null user answer on an
                    // objective question counts as a mistake, because equalsIgnoreCase returns
                    // false for null.
                    if (question.isSubjective() ? (TextUtils.isEmpty(question.getUserAnswer()) || question.getUserAnswer().equals("0"))
                            : !question.getAnswerText().equalsIgnoreCase(question.getUserAnswer()))
                        mistakeQuestions.add(question);
                }
                allQuestions = mistakeQuestions;
            }
            adapter.setItems(allQuestions);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_answer_sheet, menu);
        return true;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent resultIntent = new Intent();
        // In mistake-only mode the position counts within the filtered list, so the returned index
        // follows the filtered order.
        resultIntent.putExtra("QUESTION_INDEX", position);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            // The close item finishes without calling setResult, so the caller receives the
            // default RESULT_CANCELED.
            case R.id.answer_sheet_close:
                finish();
                handled = true;
                break;
        }
        return handled;
    }
}
