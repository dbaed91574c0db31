/*
 * Handles the three buttons of an expanded PaperPracticeAdapter row, chosen by view id. It always
 * acts on the adapter's selectedPosition, not on the clicked view's tag, and branches on
 * adapter.fromType, where 4 means a real exam and anything else a mock exam. Each branch ends in
 * one adapter call that either opens a screen directly or sends a request answered to the
 * activity.
 */
package com.landelia.fundqualification.adapter;

import android.text.TextUtils;
import android.view.View;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamRecord;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.DbStore;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

/**
 * 与真题列表适配器相配合的列表点击监听器
 */
final class PracticeClickListener implements View.OnClickListener {
    private PaperPracticeAdapter adapter;

    PracticeClickListener(PaperPracticeAdapter paperPracticeAdapter) {
        adapter = paperPracticeAdapter;
    }

    @Override
    public final void onClick(View v) {
        // Any other view id does nothing.
        switch (v.getId()) {
            // Marks the activity as downloading, then asks for the exam status with request code
            // 102.
            case R.id.practice_download:
                adapter.mActivity.setDownloading(true);
                adapter.requestExamStatus();
                break;
            // 模拟考试参加后可以点击参考记录查看成绩
            case R.id.practice_record:
                // For real exams the cached result is used only when there are unsubmitted exams
                // or no network; otherwise the questions are always fetched again.
                if (adapter.fromType == 4) {
                    //判断是否离线，入过离线就直接走离线
                    MissionDatabase missionDatabase = MissionDatabase.getInstance();
                    JSONObject resultJson = MissionDatabase.loadExamResults(((ExamRecord) adapter.items.get(adapter.selectedPosition)).getExamId());
                    // 如果有未提交的试卷或者不能联网， 则优先从离线缓存中读取
                    if (missionDatabase.hasUnsubmittedExams() || !RequestManager.isNetworkAvailable())
                    {
                        // Both branches below call showResultFromCache, so inside this block only
                        // a null resultJson leads to a server request.
                        if (!missionDatabase.hasUnsubmittedExams() && !RequestManager.isNetworkAvailable() && resultJson != null)
                        {
                            // 正常离线
                            adapter.showResultFromCache(resultJson);
                        }
                        else if (resultJson != null)
                        {
                            // 存在未提交的题目，直接显示未提交题目
                            adapter.showResultFromCache(resultJson);
                        }
                        else
                        {
                            // 没有缓存结果，从服务器获取
                            adapter.requestExamQuestions();
                        }
                    }
                    else
                    {
                        // 正常联网
                        adapter.requestExamQuestions();
                    }
                    // 模拟考试直接从服务器获取
                } else {
                    adapter.requestExamQuestions();
                }
                break;
            // 参加考试
            case R.id.practice_start:
                // 真题
                if (adapter.fromType == 4) {
                    // Real exams start straight from the cached question text. Without it, the
                    // downloading flag is cleared and the status request is sent instead.
                    DbStore store = DbStore.getInstance();
                    String examTitle = store.getExamTitle(((ExamRecord) adapter.items.get(adapter.selectedPosition)).getExamId());
                    if (!TextUtils.isEmpty(examTitle)) {
                        adapter.startExamExercise(examTitle);
                    } else {
                        adapter.mActivity.setDownloading(false);
                        adapter.requestExamStatus();
                    }
                    // 模拟
                } else {
                    // Mock exams always ask for the status first, whatever is cached.
                    adapter.requestExamStatus();
                }
                break;
        }
    }
}
