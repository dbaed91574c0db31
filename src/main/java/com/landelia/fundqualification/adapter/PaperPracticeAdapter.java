/*
 * Drives the exam paper list: it draws each ExamRecord row and opens the selected row into
 * download, record and start buttons. Which of those buttons are on depends on the local question
 * cache, the finished flag and the server time. The Context must be a PaperPracticeActivity, which
 * gets requests and loading state. Clicks go to one PracticeClickListener, which reads
 * selectedPosition and fromType from here and calls back into requestExamStatus,
 * requestExamQuestions, showResultFromCache or startExamExercise. Every action method indexes
 * items with selectedPosition, so setSelection must come first, and setExams must be called before
 * filterExams has any effect.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.ExamExerciseActivity;
import com.landelia.fundqualification.ExamResultActivity;
import com.landelia.fundqualification.PaperPracticeActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamInfoRecord;
import com.landelia.fundqualification.model.ExamRecord;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 真题列表适配器
 */
public final class PaperPracticeAdapter extends ItemListAdapter {
    /**
     * 选中的 ExamRecord 位置
     */
    int selectedPosition = -1;
    /**
     * item layout 是否展开
     */
    private boolean expanded;
    private LayoutInflater layoutInflater;
    /**
     * 任务 id
     */
    private int missionId;

    /**
     * 模拟或真题
     */
    int fromType;
    /**
     * 所有真题
     */
    private List allExams;
    /**
     * 过滤后的真题
     */
    private List filteredExams;
    /**
     * 列表点击监听
     */
    private PracticeClickListener clickListener;

    /**
     * 当前时间
     */
    private long nowSeconds;

    /**
     * Set by casting the constructor's Context, so building this adapter with any other Context
     * throws ClassCastException.
     */
    PaperPracticeActivity mActivity;

    /**
     * These holders are shared by all rows: the apply helpers overwrite them, and getView reads
     * their resourceId right away for the row being drawn.
     */
    private TypedValue downloadIcon, recordIcon, practiceIcon;
    private TypedValue downloadTextColor, recordTextColor, practiceTextColor;
    private TypedValue moreIcon;

    public PaperPracticeAdapter(Context context, int missionId) {
        super(context);
        this.mActivity = (PaperPracticeActivity) context;
        this.missionId = missionId;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filteredExams = new ArrayList();
        clickListener = new PracticeClickListener(this);
        downloadIcon = new TypedValue();
        recordIcon = new TypedValue();
        practiceIcon = new TypedValue();
        downloadTextColor = new TypedValue();
        recordTextColor = new TypedValue();
        practiceTextColor = new TypedValue();
        moreIcon = new TypedValue();
        // The server time is read only once, here, so time-based row states stay fixed for as long
        // as this adapter lives.
        nowSeconds = ServerClock.getInstance().now() / 1000;
    }

    /**
     * 申请考试试题
     */
    final void requestExamQuestions() {
        // Asks for the selected exam together with its questions (request code 106), with the
        // activity passed for both callbacks. Any failure, including selectedPosition still at -1,
        // is only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserSession.getInstance().getToken());
            jsonObject.put("exam_id", ((ExamRecord) items.get(selectedPosition)).getExamId());
            jsonObject.put("include_question", true);

            // The request is queued before the loading indicator is shown for it.
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(106,
                    jsonObject, mActivity, mActivity);
            RequestManager.getInstance().add(request);
            mActivity.showLoading(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks only for the selected exam's status (request code 102), using the token and exam id and
     * no questions.
     */
    final void requestExamStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", UserSession.getInstance().getToken());
            jsonObject.put("exam_id",
                    ((ExamRecord) items.get(selectedPosition)).getExamId());

            CodedJsonObjectRequest basicRequest = new CodedJsonObjectRequest(102,
                    jsonObject, mActivity, mActivity);
            // Here the loading indicator is shown before the request is queued.
            mActivity.showLoading(basicRequest);
            RequestManager.getInstance().add(basicRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从缓存中获取考试结果
     */
    final void showResultFromCache(JSONObject resultJson) {
        // Reads the question text that saveQuestions stored under the selected exam id and parses
        // it as a JSON array. If the text is missing or not an array, the exception is only
        // printed and no result screen opens.
        try {
            DbStore store = DbStore.getInstance();
            String content = store.getExamTitle(((ExamRecord) items.get(selectedPosition)).getExamId());
            JSONArray questionsJsonArray = new JSONArray(content);
            showExamResult(resultJson, questionsJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each apply helper resolves one button's icon and text color from the theme into the shared
     * TypedValues. Enabled states use the dark gray text; disabled and done states share the
     * not-click color.
     */
    private void applyDownloadEnabled() {
        mActivity.getTheme().resolveAttribute(R.attr.iconMapNotDownload, downloadIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorFontDarkGray, downloadTextColor, true);
    }

    private void applyDownloadDone() {
        mActivity.getTheme().resolveAttribute(R.attr.iconMapAlreadyExist, downloadIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorExamNotClick, downloadTextColor, true);
    }

    private void applyRecordEnabled() {
        mActivity.getTheme().resolveAttribute(R.attr.iconMissionRecord, recordIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorFontDarkGray, recordTextColor, true);
    }

    private void applyRecordDisabled() {
        mActivity.getTheme().resolveAttribute(R.attr.iconRecordUnableClick, recordIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorExamNotClick, recordTextColor, true);
    }

    private void applyPracticeEnabled() {
        mActivity.getTheme().resolveAttribute(R.attr.iconPracticeAbleClick, practiceIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorFontDarkGray, practiceTextColor, true);
    }

    private void applyPracticeDisabled() {
        mActivity.getTheme().resolveAttribute(R.attr.iconPracticeUnableClick, practiceIcon, true);
        mActivity.getTheme().resolveAttribute(R.attr.textColorExamNotClick, practiceTextColor, true);
    }

    /**
     * 设置选中的 View
     */
    public final void setSelection(int position, boolean expand) {
        // This only stores state; the row visuals change on the next getView call.
        selectedPosition = position;
        expanded = expand;
    }

    /**
     * 开始考试
     */
    public final void startExamExercise(String questions) {
        // 跳转到考试参加页面
        Intent intent = new Intent(mActivity, ExamExerciseActivity.class);
        // The exam id and name come from the selected item, so selectedPosition must still point
        // at the same exam once the questions arrive.
        intent.putExtra("MISSION_ID", missionId);
        intent.putExtra("FROM_TYPE", fromType);
        intent.putExtra("INTENT_EXAM_ID",
                ((ExamRecord) items.get(selectedPosition)).getExamId());
        intent.putExtra("INTENT_EXAM_NAME",
                ((ExamRecord) items.get(selectedPosition)).getName());
        intent.putExtra("INTENT_EXAM_QUESTIONS", questions);

        mActivity.startActivity(intent);
    }

    /**
     * 过滤列表
     *
     * @param text     要过滤的内容
     * @param isFilter true 为 通过省份过滤
     */
    public final void filterExams(String text, boolean isFilter) {
        // When allExams is null, the call does nothing. Passing the all-province or all-type
        // label, or null, restores the full list. Any other text keeps only exams whose area
        // (isFilter true) or segment (false) matches it exactly.
        if (allExams != null) {
            // 过滤省份
            if (isFilter) {
                if (text != null && !text.equals(mActivity.getString(R.string.all_province))) {
                    // filteredExams is cleared and refilled on every call, so a province filter
                    // and a type filter do not combine; the later one replaces the earlier one.
                    filteredExams.clear();

                    for (Object obj : allExams) {
                        ExamRecord exam = (ExamRecord) obj;
                        if (text.equals(exam.getArea())) {
                            filteredExams.add(exam);
                        }
                    }
                    setItems(filteredExams);
                } else {
                    setItems(allExams);
                }
            } else { // 过滤类型
                if (text != null && !text.equals(mActivity.getString(R.string.all_type))) {
                    filteredExams.clear();
                    for (Object obj : allExams) {
                        ExamRecord exam = (ExamRecord) obj;
                        if (text.equals(exam.getSegment())) {
                            filteredExams.add(exam);
                        }
                    }
                    setItems(filteredExams);
                } else {
                    setItems(allExams);
                }
            }
        }
    }

    public final void setExams(List exams) {
        allExams = exams;
    }

    /**
     * 把题目和考试情况保存在本地
     */
    public final void saveQuestions(JSONObject resultJson) {
        DbStore store = DbStore.getInstance();
        // Works only when nothing is cached yet for the selected exam. A response with no
        // questions key throws JSONException, which is printed and ignored.
        if (TextUtils.isEmpty(store.getExamTitle(((ExamRecord) items.get(selectedPosition)).getExamId()))) {
            try {
                JSONArray questions = resultJson.getJSONArray("questions");
                // 缓存图片
                AppUtils.downloadImages(questions.toString());
                int questionCount = questions.length();
                // Images are downloaded even for an empty question array, but the exam info and
                // the exam record are saved only when at least one question exists.
                if (questionCount > 0) {
                    ExamInfoRecord examInfoRecord = new ExamInfoRecord(((ExamRecord) items.get(selectedPosition)).getExamId(), questions.toString());
                    DbStore dbStore = DbStore.getInstance();
                    dbStore.saveExamInfo(examInfoRecord);
                    store.saveExam(((ExamRecord) items.get(selectedPosition)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示考试成绩
     */
    public final void showExamResult(JSONObject resultJson, JSONArray questionsJsonArray) {
        // rankPercent stays -1 unless fromType is 5, the mock exam case set in getView.
        int rankPercent = -1;
        if (fromType == 5) {
            rankPercent = ((ExamRecord) items.get(selectedPosition)).getRankPercent();
        }

        // 试卷详情记录题目的解析
        List<QuestionAnswer> answerList = AppUtils.getInstance().parseAccounts(questionsJsonArray);
        // 答案详情，并填充所有题目的答案
        JSONArray userAnswerArray = resultJson.optJSONObject("data").optJSONArray("user_answer");
        // Maps each question_id string to its answer object; a later entry with the same id
        // replaces an earlier one.
        Map<String, JSONObject> userAnswerMap = new HashMap<>();
        for (int i = 0; i < userAnswerArray.length(); i++) {
            JSONObject userAnswerJson = userAnswerArray.optJSONObject(i);
            userAnswerMap.put(userAnswerJson.optString("question_id"), userAnswerJson);
        }
        for (QuestionAnswer questionAnswer : answerList) {
            // The lookup uses String.valueOf of the numeric id, so question 12 matches the key 12.
            // A question with no entry keeps the user answer it already had.
            JSONObject userAnswer = userAnswerMap.get(String.valueOf(questionAnswer.getQuestionId()));
            if (userAnswer != null) {
                questionAnswer.setUserAnswer(userAnswer.optString("answer"));
            }
        }
        // The filled answer list is passed to saveCourses before the result screen starts.
        AppUtils.getInstance().saveCourses(answerList);

        Intent i = new Intent(mActivity, ExamResultActivity.class);
        i.putExtra("MISSION_ID", missionId);
        i.putExtra("INTENT_EXAM_RESULT_JSON", resultJson.toString());
        i.putExtra("FROM_TYPE", fromType);
        i.putExtra("INTENT_EXAM_RANK", rankPercent);

        mActivity.startActivity(i);
    }

    /**
     * 将考试结果缓存下来
     */
    public final void cacheExamResult(JSONObject resultJson) {
        // The result is written only when there are no unsubmitted exams. It is stored under the
        // exam id as a JSON object holding the response's data and that exam id.
        try {
            // 是否有未提交的考试
            if (!MissionDatabase.getInstance().hasUnsubmittedExams()) {
                JSONObject saveJson = new JSONObject();
                int examId = ((ExamRecord) items.get(selectedPosition)).getExamId();
                saveJson.put("data", resultJson.opt("data"));
                saveJson.put("exam_id", examId);
                MissionDatabase.getInstance().saveSubmittedExam(examId, saveJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PaperPracticeViewHolder viewHolder;
        View view = convertView;
        // Same holder pattern as the notice list. Recycled views keep the enabled state, listeners
        // and visibility from their last row, so every branch below resets what it relies on.
        if (convertView == null) {
            viewHolder = new PaperPracticeViewHolder(this);
            view = layoutInflater.inflate(R.layout.item_paper_practice_list, parent, false);
            viewHolder.practiceName = (TextView) view.findViewById(R.id.practice_name);
            viewHolder.practiceTime = (TextView) view.findViewById(R.id.practice_time);
            viewHolder.layoutHidden = view.findViewById(R.id.layout_hidden);
            viewHolder.practiceDownload = (TextView) view.findViewById(R.id.practice_download);
            viewHolder.practiceRecord = (TextView) view.findViewById(R.id.practice_record);
            viewHolder.practiceStart = (TextView) view.findViewById(R.id.practice_start);
            viewHolder.hiddenDivider = view.findViewById(R.id.hidden_divider);
            viewHolder.statisticsInfo = view.findViewById(R.id.statistics_info);
            viewHolder.numberExam = (TextView) view.findViewById(R.id.number_exam);
            viewHolder.numberDefeat = (TextView) view.findViewById(R.id.number_defeat);
            viewHolder.examTime = (TextView) view.findViewById(R.id.exam_time);
            viewHolder.icMore = (ImageView) view.findViewById(R.id.ic_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PaperPracticeViewHolder) convertView.getTag();
        }

        // 4: 真题，5: 模拟考试
        fromType = ((ExamRecord) items.get(0)).isReal() ? 4 : 5;
        ExamRecord exam = (ExamRecord) items.get(position);
        viewHolder.practiceName.setText(exam.getName());

        if (!exam.isReal()){
            viewHolder.practiceTime.setVisibility(View.GONE);
            viewHolder.statisticsInfo.setVisibility(View.VISIBLE);
            viewHolder.numberExam.setText(mActivity.getResources().getString(R.string.attend_person,exam.getAllRank()));
            String text = (exam.getFinished() == 1) ? mActivity.getString(R.string.defeat_percent, exam.getRankPercent()) : mActivity.getString(R.string.no_practice);
            // A start time later than nowSeconds shows not started. Otherwise finished == 1 shows
            // the defeat percent and anything else shows no practice.
            viewHolder.numberDefeat.setText((exam.getStartTime() > nowSeconds) ? mActivity.getString(R.string.not_started) : text);

            String startTime = AppUtils.getInstance().formatDateTime(exam.getStartTime());
            String endTime = AppUtils.getInstance().formatDateTime(exam.getEndTime());
            // The appeal end is the exam end plus 864000 s, which is 10 days.
            String appealEndTime = AppUtils.getInstance().formatDateTime(exam.getEndTime() + 10 * 24 * 60 * 60);

            // A start time of 0 hides the time line. An end time after now shows the start-to-end
            // range; an end time before now shows the appeal end.
            if (exam.getStartTime() == 0) {
                viewHolder.examTime.setVisibility(View.GONE);
            } else {
                viewHolder.examTime.setVisibility(View.VISIBLE);
                // If the end time equals nowSeconds exactly, neither case applies and the text
                // left by the recycled view stays.
                if (exam.getEndTime() > nowSeconds) {
                    viewHolder.examTime.setText(mActivity.getString(R.string.exam_start_time,startTime,endTime));
                } else if (nowSeconds > exam.getEndTime()) {
                        viewHolder.examTime.setText(mActivity.getString(R.string.exam_end_time,appealEndTime));
                }
            }

        }else {

            viewHolder.practiceTime.setText((exam.getFinished() == 1) ? R.string.finished : R.string.no_practice);
            viewHolder.practiceTime.setVisibility(View.VISIBLE);
            viewHolder.statisticsInfo.setVisibility(View.GONE);
        }

        // item 展开时，设置拓展样式
        if (selectedPosition == position) {
            // Only the selected row opens. Its arrow is gray while expanded is true and green when
            // selected but not expanded; unselected rows always get the gray arrow.
            viewHolder.layoutHidden.setVisibility(View.VISIBLE);
            viewHolder.hiddenDivider.setVisibility(View.VISIBLE);
            // 展开和收起时 icMore 资源图片样式不同
            if (expanded) {
                mActivity.getTheme().resolveAttribute(R.attr.iconMoreGrayTriangle, moreIcon, true);
            } else {
                mActivity.getTheme().resolveAttribute(R.attr.iconMoreGreenTriangle, moreIcon, true);
            }

            // In mock exams the download button is always hidden, and only the three cases below
            // decide record and start.
            if (!exam.isReal()) {
                // 如果是模拟考试，则显示参加考试记录和统计信息
                viewHolder.practiceStart.setText(R.string.start_test);
                viewHolder.practiceRecord.setText(R.string.test_result);
                viewHolder.practiceDownload.setVisibility(View.GONE);

                // A finished mock exam allows only viewing the record.
                if (exam.getFinished() == 1) { // 已经考过
                    viewHolder.practiceDownload.setEnabled(false);
                    applyDownloadDone();

                    viewHolder.practiceStart.setEnabled(false);
                    applyPracticeDisabled();

                    viewHolder.practiceRecord.setEnabled(true);
                    applyRecordEnabled();
                    viewHolder.practiceRecord.setTag(position);
                    viewHolder.practiceRecord.setOnClickListener(clickListener);
                    // 模拟考试三个时间段
                } else if (nowSeconds > exam.getStartTime() && nowSeconds < exam.getEndTime()) {
                    // Strictly between start and end, starting is allowed and the record is off.
                    // Download is on only while no question text is cached for this exam.
                    DbStore store = DbStore.getInstance();
                    // 已经下载，禁止点击下载按钮
                    if (store.getExamTitle(exam.getExamId()) != null) {
                        viewHolder.practiceDownload.setEnabled(false);
                        viewHolder.practiceDownload.setText(R.string.download_completed);
                        applyDownloadDone();

                    } else {
                        viewHolder.practiceDownload.setEnabled(true);
                        applyDownloadEnabled();

                        // The tag holds the row position, but the listener acts on
                        // adapter.selectedPosition.
                        viewHolder.practiceDownload.setTag(position);
                        viewHolder.practiceDownload.setOnClickListener(clickListener);
                    }

                    viewHolder.practiceStart.setEnabled(true);
                    applyPracticeEnabled();
                    viewHolder.practiceRecord.setEnabled(false);
                    applyRecordDisabled();
                    viewHolder.practiceStart.setTag(position);
                    viewHolder.practiceStart.setOnClickListener(clickListener);
                } else {
                    // Before the start, after the end, or at either boundary second, all three
                    // buttons are disabled.
                    viewHolder.practiceDownload.setEnabled(false);
                    applyDownloadDone();

                    viewHolder.practiceRecord.setEnabled(false);
                    applyRecordDisabled();
                    viewHolder.practiceStart.setEnabled(false);
                    applyPracticeDisabled();

                }

            } else {
                // 真题
                viewHolder.practiceDownload.setVisibility(View.VISIBLE);
                // Real exams always allow starting. Download is on only while the cache is empty,
                // and the record only after the exam is finished.
                viewHolder.practiceStart.setText(R.string.start_practice);
                viewHolder.practiceRecord.setText(R.string.title_activity_exam_exercise_result);
                DbStore store = DbStore.getInstance();
                if (!TextUtils.isEmpty(store.getExamTitle(exam.getExamId()))) {
                    viewHolder.practiceDownload.setText(R.string.download_completed);
                    viewHolder.practiceDownload.setEnabled(false);
                    applyDownloadDone();
                } else {
                    viewHolder.practiceDownload.setEnabled(true);
                    applyDownloadEnabled();
                    viewHolder.practiceDownload.setTag(position);
                    viewHolder.practiceDownload.setOnClickListener(clickListener);
                }

                // 已经考试过，可以查看试卷分析
                if (exam.getFinished() == 1) {
                    viewHolder.practiceRecord.setEnabled(true);
                    applyRecordEnabled();

                    viewHolder.practiceRecord.setTag(position);
                    viewHolder.practiceRecord.setOnClickListener(clickListener);
                } else {
                    viewHolder.practiceRecord.setEnabled(false);
                    applyRecordDisabled();
                }
                viewHolder.practiceStart.setEnabled(true);
                applyPracticeEnabled();
                viewHolder.practiceStart.setTag(position);
                viewHolder.practiceStart.setOnClickListener(clickListener);
            }

            // Every branch above resolves the icon and color for all three buttons, so these reads
            // never use values left from another row.
            viewHolder.practiceDownload.setCompoundDrawablesWithIntrinsicBounds(0, downloadIcon.resourceId, 0, 0);
            viewHolder.practiceRecord.setCompoundDrawablesWithIntrinsicBounds(0, recordIcon.resourceId, 0, 0);
            viewHolder.practiceStart.setCompoundDrawablesWithIntrinsicBounds(0, practiceIcon.resourceId, 0, 0);
            viewHolder.practiceDownload.setTextColor(ContextCompat.getColor(mActivity, downloadTextColor.resourceId));
            viewHolder.practiceRecord.setTextColor(ContextCompat.getColor(mActivity, recordTextColor.resourceId));
            viewHolder.practiceStart.setTextColor(ContextCompat.getColor(mActivity, practiceTextColor.resourceId));
        } else {
            // Unselected rows are collapsed and always get the gray arrow.
            mActivity.getTheme().resolveAttribute(R.attr.iconMoreGrayTriangle, moreIcon, true);
            viewHolder.layoutHidden.setVisibility(View.GONE);
            viewHolder.hiddenDivider.setVisibility(View.GONE);
        }
        viewHolder.icMore.setImageResource(moreIcon.resourceId);

        return view;
    }
}
