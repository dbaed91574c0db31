/*
 * Runs a practice session over the question list held by AppUtils, with one question per pager
 * page. Answers are kept twice, as a JSONArray of records and as a JSONObject keyed by question
 * id, and recordAnswer keeps both in step with the correct and wrong counts. After every change
 * saveProgress writes the records and stats to MissionDatabase and into the level that
 * restoreStats found. onCreate marks the session pending, Back uploads every record under request
 * code 301, and the reply to that request removes the pending mark. The answer sheet is opened for
 * result with code 9 and can send back a cleared state, a page to jump to, or both.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.landelia.fundqualification.adapter.ExercisePagerAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.QViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseActivity extends QuestionBaseActivity implements ViewPager.OnPageChangeListener, FontSizeListener {
    /**
     * Page index equals list index, so questions.get(pager.getCurrentItem()) is the question on
     * screen; items are cast to QuestionAnswer at each use.
     */
    private List questions;
    private ExercisePagerAdapter pagerAdapter;
    /**
     * Holds the same record objects as answers, keyed by String.valueOf(question id); the pager
     * adapter reads it, so any change to answers must also be made here.
     */
    private JSONObject answerMap;
    /**
     * One record per answered question, with question_id, is_correct and, for objective sets only,
     * answer; a record that is updated moves to the end of the array.
     */
    private JSONArray answers;
    /**
     * -1 means no start page has been chosen yet; onCreate always replaces it before the pager is
     * built.
     */
    private int currentIndex = -1;
    private int correctCount;
    private int wrongCount;
    private int knowledgeId;
    private int chapterIndex;
    private String type;
    private LevelInfo knowledgePoint;
    /**
     * Makes onWindowFocusChanged jump to the start page only on the first focus, not on every
     * later focus.
     */
    private boolean firstFocus = true;
    private ExercisePageHandler handler;
    private TypedValue typedValue;

    /**
     * Switches the explain button between two states, shown by its text and top icon: true gives
     * hide_explain (subjective) or retry_question with iconRedoQuestion, false gives see_explain
     * with iconAnalyticOnlyWrong. onClick decides the state by comparing the text to see_explain,
     * so those strings must stay distinct. The shared typedValue must already exist, which
     * onCreate ensures.
     */
    private void applyFavoriteState(boolean showParseBtn) {
        TextView seeParseBtn = (TextView) findViewById(R.id.btn_see_explain);
        if (showParseBtn) {
            if (isSubjective()) {
                ((TextView) findViewById(R.id.btn_see_explain)).setText(R.string.hide_explain);
            } else {
                ((TextView) findViewById(R.id.btn_see_explain)).setText(R.string.retry_question);
            }
            getTheme().resolveAttribute(R.attr.iconRedoQuestion, typedValue, true);
            seeParseBtn.setCompoundDrawablesWithIntrinsicBounds(0, typedValue.resourceId, 0, 0);
        } else {
            ((TextView) findViewById(R.id.btn_see_explain)).setText(R.string.see_explain);
            getTheme().resolveAttribute(R.attr.iconAnalyticOnlyWrong, typedValue, true);
            seeParseBtn.setCompoundDrawablesWithIntrinsicBounds(0, typedValue.resourceId, 0, 0);
        }
    }

    /**
     * Applies an answer to the question on the current page: a null answer deletes its record,
     * otherwise the record is added or replaced; isCorrect 1 counts as correct and any other value
     * as wrong. Every exception is caught and printed, so a failure leaves state partly updated.
     */
    void recordAnswer(String answer, int isCorrect) {
        try {
            // Only a wrong answer puts the explain button into its shown state.
            if (answer != null && isCorrect == 0) {
                applyFavoriteState(true);
            }
            currentIndex = pager.getCurrentItem();
            long qid = ((QuestionAnswer) questions.get(currentIndex)).getQuestionId();
            JSONObject item = null;
            // Linear search by question id; the match is taken out of the array so an update is
            // appended again later and never appears twice.
            for (int i = 0; i < answers.length(); i++) {
                JSONObject obj = answers.optJSONObject(i);
                if (obj.optLong("question_id") == qid) {
                    item = answers.optJSONObject(i);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        answers.remove(i);
                    } else {
                        // JSONArray.remove is unavailable below API 19, so rebuild the array without the entry
                        JSONArray source = answers;
                        int length = source.length();
                        ArrayList<JSONObject> list = new ArrayList<>(length);
                        for (int index = 0; index < length; index++) {
                            JSONObject element = source.optJSONObject(index);
                            if (element != null) {
                                list.add(element);
                            }
                        }
                        list.remove(i);
                        answers = new JSONArray();
                        for (JSONObject j : list) {
                            answers.put(j);
                        }
                    }
                    break;
                }
            }
            // No earlier record: a new answer is appended and counted once, and a null answer
            // changes nothing.
            if (item == null) {
                if (answer != null) {
                    item = new JSONObject();
                    item.put("question_id", qid);
                    if (!isSubjective()) {
                        item.put("answer", answer);
                    }
                    item.put("is_correct", isCorrect);
                    answers.put(item);
                    if (isCorrect == 1) {
                        correctCount++;
                    } else {
                        wrongCount++;
                    }
                    answerMap.put(String.valueOf(qid), item);
                }
            } else {
                // oldResult is the stored result; a removed record takes one away from its
                // counter, floored at 0.
                int oldResult = item.optInt("is_correct");
                if (answer == null) {
                    if (oldResult == 1) {
                        correctCount = Math.max(correctCount - 1, 0);
                    } else {
                        wrongCount = Math.max(wrongCount - 1, 0);
                    }
                } else {
                    // An unchanged result leaves both counts as they are; for example, with 5
                    // correct and 2 wrong, turning a wrong answer correct gives 6 and 1.
                    if (isCorrect != oldResult) {
                        if (isCorrect == 1) {
                            correctCount++;
                            wrongCount = Math.max(wrongCount - 1, 0);
                        } else {
                            correctCount = Math.max(correctCount - 1, 0);
                            wrongCount++;
                        }
                    }
                }
                // A cleared record leaves both answers and answerMap; an updated record goes back
                // to the end of answers and replaces its answerMap entry.
                if (answer == null) {
                    answerMap.remove(String.valueOf(qid));
                } else {
                    if (!isSubjective()) {
                        item.put("answer", answer);
                    }
                    item.put("is_correct", isCorrect);
                    answers.put(item);
                    answerMap.put(String.valueOf(qid), item);
                }
            }
            // Progress is written after every change, not only when the session ends.
            saveProgress();
            // After a correct objective answer, move on to the next question
            if (answer != null && isCorrect == 1 && !(isSubjective())) {
                // The handler gets what 1 and the target page in arg1 after 500 ms; on the last
                // page arg1 equals questionCount.
                Message message = new Message();
                message.what = 1;
                message.arg1 = pager.getCurrentItem() + 1;
                handler.sendMessageDelayed(message, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps without animation and updates the title; for example, index 4 of 20 questions gives
     * "5/20".
     */
    private void goToPage(int index) {
        currentIndex = index;
        pager.setCurrentItem(index, false);
        setTitleText((index + 1) + "/" + questionCount);
    }

    /**
     * Finds the level whose knowledge id matches and loads its correct and wrong counts for this
     * type; only the first match is used. If none matches, knowledgePoint stays null and the
     * counts keep their values.
     */
    private void restoreStats() {
        ExamInfo mission = UserSession.getInstance().findPosition(mapId);
        for (LevelGroup chapter : (List<LevelGroup>) mission.getChapters()) {
            for (LevelInfo level : (List<LevelInfo>) chapter.getLevels()) {
                if (level.getKnowledgeId() == knowledgeId) {
                    knowledgePoint = level;
                    chapterIndex = chapter.getId();
                    // A type stat without a stats object starts both counts at 0.
                    JSONObject stats = level.findTypeStat(type).optJSONObject("stats");
                    correctCount = stats == null ? 0 : stats.optInt("correct");
                    wrongCount = stats == null ? 0 : stats.optInt("wrong");
                    return;
                }
            }
        }
    }

    /**
     * Decides for the whole set from the first question only, so the question list must not be
     * empty.
     */
    private boolean isSubjective() {
        return ((QuestionAnswer) questions.get(0)).isSubjective();
    }

    /**
     * Builds the stats object from the counters and currentIndex, saves the records and stats for
     * this mission, point and type, then stores the stats in the level and saves the level. It
     * returns the stats even if saving failed partway, and onBackPressed uploads that object.
     */
    private JSONObject saveProgress() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("correct", correctCount);
            obj.put("wrong", wrongCount);
            obj.put("currentIndex", currentIndex);
            MissionDatabase.getInstance().saveExercise(mapId, knowledgeId, type, answers, obj);
            knowledgePoint.findTypeStat(type).put("stats", obj);
            MissionDatabase.getInstance().saveLevel(mapId, chapterIndex, knowledgePoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        // The server accepted the upload from onBackPressed, so the pending mark set in onCreate
        // is removed; while it remains, ExerciseBookActivity loads local records in place of the
        // server's.
        switch (request.getCode()) {
            case 301:
                MissionDatabase.getInstance().deletePendingExercise(mapId, knowledgeId, type);
                break;
        }
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        super.grantUriPermission(toPackage, uri, modeFlags);
    }

    public final WebChromeClient createWebChromeClient() {
        return new ExerciseJsPromptClient(this);
    }

    @Override
    public final void onFontSizeChanged() {
        try {
            // Refreshes the pages on either side of the current one.
            pagerAdapter.refreshPage(pager.getCurrentItem() - 1);
            pagerAdapter.refreshPage(pager.getCurrentItem() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 9 is the answer sheet started from onClick; null data, as sent when the sheet
        // returns without a result intent, changes nothing.
        switch (requestCode) {
            case 9:
                if (data != null) {
                    if (data.getBooleanExtra("CLEAR_RECORDS", false)) {
                        answers = new JSONArray();
                        answerMap = new JSONObject();
                        correctCount = wrongCount = 0;
                        pagerAdapter.setAnswers(answerMap);
                        pagerAdapter.notifyDataSetChanged();
                        // When both extras are present, the jump goes to CURRENT_INDEX instead of
                        // page 0.
                        if (!data.hasExtra("CURRENT_INDEX")) {
                            goToPage(0);
                        }
                    }
                    if (data.hasExtra("CURRENT_INDEX")) {
                        try {
                            goToPage(data.getIntExtra("CURRENT_INDEX", 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            JSONObject request = new JSONObject();
            request.put("token", UserSession.getInstance().getToken());
            request.put("map_id", mapId);
            request.put("knowledge_id", knowledgeId);
            request.put("type", type);
            request.put("data", answers);
            // Counts are rebuilt from the records before upload, so the stats sent match the data
            // array exactly.
            correctCount = wrongCount = 0;
            for (int i = 0; i < answers.length(); i++) {
                if (answers.optJSONObject(i).optInt("is_correct") == 1) {
                    correctCount++;
                } else {
                    wrongCount++;
                }
            }
            request.put("stats", saveProgress());
            CodedJsonObjectRequest req = new CodedJsonObjectRequest(301, request, this, this);
            RequestManager.getInstance().add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when building or queueing the upload fails.
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_see_explain:
                // The button's text is its state: see_explain means the explanation is hidden.
                if (((TextView) v).getText().equals(getString(R.string.see_explain))) {
                    pagerAdapter.showParse2(pager.getCurrentItem());
                    applyFavoriteState(true);
                } else {
                    // Retry clears the stored answer for this question before the explanation is
                    // hidden.
                    recordAnswer(null, 0);
                    pagerAdapter.hideParse(pager.getCurrentItem());
                    applyFavoriteState(false);
                }
                break;
            case R.id.btn_fix_error:
                openFeedback(getCurrentQuestionId(questions));
                break;
            case R.id.btn_answer_sheet:
                Intent intent = new Intent(this, ExerciseAnswerSheetActivity.class);
                JSONObject stats = new JSONObject();
                SparseArray<Integer> result = new SparseArray<>();
                try {
                    // Maps question id to result, then rewrites the map by page index; for
                    // example, a wrong answer on page 3 gives "3":0, and unanswered pages get no
                    // key.
                    for (int i = 0; i < answers.length(); i++) {
                        result.put(answers.optJSONObject(i).optInt("question_id"), answers.optJSONObject(i).optInt("is_correct"));
                    }
                    for (int i = 0; i < questions.size(); i++) {
                        Integer v_result = result.get((int) ((QuestionAnswer) questions.get(i)).getQuestionId());
                        if (v_result != null) {
                            if (v_result.intValue() == 1) {
                                stats.put(String.valueOf(i), 1);
                            } else if (v_result.intValue() == 0) {
                                stats.put(String.valueOf(i), 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                intent.putExtra("TYPE", type);
                intent.putExtra("CORRECT_COUNT", correctCount);
                intent.putExtra("WRONG_COUNT", wrongCount);
                // Despite the key, this is the total question count; the sheet derives the
                // unanswered number itself.
                intent.putExtra("UNANSWERED_COUNT", questionCount);
                intent.putExtra("MISSION_ID", mapId);
                intent.putExtra("KNOWLEDGE_ID", knowledgeId);
                intent.putExtra("IS_SUBJECTIVE", isSubjective());
                intent.putExtra("STATS", stats.toString());
                startActivityForResult(intent, 9);
                break;
            case R.id.btn_favorite:
                toggleFavorite(getCurrentQuestionId(questions));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        handler = new ExercisePageHandler(this);
        initTitleBar();
        enableHomeUp();
        typedValue = new TypedValue();
        favoriteView = (TextView) findViewById(R.id.btn_favorite);
        mapId = getIntent().getIntExtra("MISSION_ID", 0);
        knowledgeId = getIntent().getIntExtra("KNOWLEDGE_ID", 0);
        type = getIntent().getStringExtra("TYPE");
        String data = getIntent().getStringExtra("EXERCISE_DATA");
        try {
            // The list must already be stored in AppUtils, which
            // ExerciseBookActivity.loadExercises does before it starts this activity.
            questions = AppUtils.getInstance().getCourses();
            if (data == null) {
                answers = new JSONArray();
            } else {
                answers = new JSONArray(data);
            }
            answerMap = new JSONObject();
            for (int i = 0; i < answers.length(); i++) {
                JSONObject item = answers.optJSONObject(i);
                answerMap.put(item.optString("question_id"), item);
            }
            // Restores each answered question's answer and picks the first unanswered page; for
            // example, with questions 0 and 1 answered out of 5, currentIndex becomes 2.
            for (int i = 0; i < questions.size(); i++) {
                QuestionAnswer question = (QuestionAnswer) questions.get(i);
                String k = String.valueOf(question.getQuestionId());
                if (answerMap.has(k)) {
                    question.setUserAnswer(answerMap.optJSONObject(k).optString("answer"));
                } else if (currentIndex == -1) {
                    currentIndex = i;
                }
            }
            // Only when every question is answered does the saved CURRENT_INDEX extra (default 0)
            // choose the start page.
            if (currentIndex == -1) {
                currentIndex = getIntent().getIntExtra("CURRENT_INDEX", 0);
            }
            questionCount = questions.size();
            // Must run before saveProgress, which needs knowledgePoint and chapterIndex.
            restoreStats();
            pager = (QViewPager) findViewById(R.id.view_pager);
            pagerAdapter = new ExercisePagerAdapter(this, questions, answerMap, currentIndex);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(this);
            // Later pages update the favorite state in onPageSelected.
            refreshFavoriteState(((QuestionAnswer) questions.get(0)).getQuestionId());
            saveProgress();
            MissionDatabase.getInstance().savePendingExercise(mapId, knowledgeId, type);
        } catch (Exception e) {
            showToast(R.string.unknown_error);
            finish();
            return;
        }
        showExplainDialog();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitleText((position + 1) + "/" + questionCount);
        QuestionAnswer item = (QuestionAnswer) questions.get(position);
        String k = String.valueOf(item.getQuestionId());
        refreshFavoriteState(item.getQuestionId());
        // A stored answer shows the explain button in its shown state for subjective sets or for a
        // wrong objective answer; a correct objective answer keeps it hidden.
        if (answerMap.has(k) && (isSubjective() || answerMap.optJSONObject(k).optInt("is_correct") == 0)) {
            applyFavoriteState(true);
        } else {
            applyFavoriteState(false);
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            // Runs after onCreate has given the pager its adapter; moves to the start page without
            // animation.
            pager.setCurrentItem(currentIndex, false);
            firstFocus = false;
        }
    }
}
