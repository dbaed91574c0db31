/*
 * Shows a group lesson in one or two TogetherLessonFragments that share one container. onCreate
 * reads the lesson JSON and mode from the intent, sets up the title bar and calls loadLessons. A
 * past lesson is a single course in one fragment, while a current lesson carries a written and an
 * interview course switched by the radio group. currentCourse, lessonType and the mode are exposed
 * to the fragments. Fragments are looked up by tag first, so ones restored by the system are
 * reused instead of added twice.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.landelia.fundqualification.lesson.TogetherLessonFragment;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.util.RequestManager;

public class TogetherLessonActivity extends BaseActivity
    implements RadioGroup.OnCheckedChangeListener {
    /**
     * Raw JSON from INTENT_TOGETHER_LESSON, parsed in loadLessons.
     */
    private String lessonJson;
    private boolean isPastLesson;

    private RadioButton       writtenButton;
    private RadioButton       interviewButton;

    private TogetherLessonFragment writtenFragment;
    private TogetherLessonFragment interviewFragment;

    private CourseProgress  currentCourse;
    /**
     * Source JSON for each tab; a new CourseProgress is built from it on every switch.
     */
    private JSONObject writtenCourse;
    private JSONObject interviewCourse;

    /**
     * Defaults to "wx" and changes only through setLessonType.
     */
    private String lessonType = "wx";
    /**
     * Reused to resolve the theme's button backgrounds; created on the first switch.
     */
    private TypedValue typedValue;
    private String courseType;

    private void loadLessons() {
        try {
            JSONObject courseSummary = new JSONObject(lessonJson);
            writtenFragment = (TogetherLessonFragment)
                getSupportFragmentManager().findFragmentByTag("TAG_WRITTEN");
            // True after recreation, when the fragment manager already holds the fragment; it is
            // then updated but not added again.
            final boolean restored = writtenFragment != null;
            if (!restored) {
                writtenFragment = new TogetherLessonFragment();
            }
            if (isPastLesson) {
                currentCourse = new CourseProgress(courseSummary);
                writtenFragment.setCourse(currentCourse);
                if (!restored) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment, writtenFragment, "TAG_WRITTEN").commit();
                }
            } else {
                // Index 0 of courses is the written course and index 1 the interview course.
                JSONArray courses = courseSummary.optJSONArray("courses");
                writtenCourse = courses.optJSONObject(0);
                interviewCourse = courses.optJSONObject(1);
                currentCourse = new CourseProgress(writtenCourse);
                writtenFragment.setCourse(currentCourse);
                writtenFragment.setExamWritten(true);
                if (!restored) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment, writtenFragment, "TAG_WRITTEN").commit();
                }
                interviewFragment = (TogetherLessonFragment)
                    getSupportFragmentManager().findFragmentByTag("TAG_INTERVIEW");
                final boolean interviewRestored = interviewFragment != null;
                if (!interviewRestored) {
                    interviewFragment = new TogetherLessonFragment();
                }
                interviewFragment.setCourse(new CourseProgress(interviewCourse));
                if (!interviewRestored) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment, interviewFragment, "TAG_INTERVIEW").commit();
                }
                // Initial visibility is set only when a fragment was newly added, so a restored
                // pair keeps whichever tab was showing.
                if (!restored || !interviewRestored) {
                    getSupportFragmentManager().beginTransaction().hide(interviewFragment).show(writtenFragment).commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public final CourseProgress getCurrentCourse() {
        return currentCourse;
    }

    public final String getLessonType() {
        return lessonType;
    }

    public final boolean isPastLesson() {
        return isPastLesson;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (typedValue == null) {
            typedValue = new TypedValue();
        }
        // Each switch rebuilds CourseProgress from the stored JSON, gives it to that tab's
        // fragment, shows it, hides the other and swaps both buttons between their green and white
        // theme backgrounds. The written fragment's exam flag is set true on the written tab and
        // false on the interview tab.
        if (checkedId == R.id.written) {
            MobclickAgent.onEvent(this, "TogetherWrittenClick");
            currentCourse = new CourseProgress(writtenCourse);
            writtenFragment.setCourse(currentCourse);
            writtenFragment.setExamWritten(true);
            writtenFragment = (TogetherLessonFragment)
                getSupportFragmentManager().findFragmentByTag("TAG_WRITTEN");
            getSupportFragmentManager().beginTransaction().show(writtenFragment).hide(interviewFragment).commit();

            getTheme().resolveAttribute(R.attr.iconGreenWritten, typedValue, true);
            writtenButton.setBackgroundResource(typedValue.resourceId);
            getTheme().resolveAttribute(R.attr.iconWhiteInterview, typedValue, true);
            interviewButton.setBackgroundResource(typedValue.resourceId);
        } else {
            MobclickAgent.onEvent(this, "TogetherInterviewClick");
            currentCourse = new CourseProgress(interviewCourse);
            interviewFragment = (TogetherLessonFragment)
                getSupportFragmentManager().findFragmentByTag("TAG_INTERVIEW");
            interviewFragment.setCourse(currentCourse);
            writtenFragment.setExamWritten(false);
            getSupportFragmentManager().beginTransaction().show(interviewFragment).hide(writtenFragment).commit();

            getTheme().resolveAttribute(R.attr.iconWhiteWritten, typedValue, true);
            writtenButton.setBackgroundResource(typedValue.resourceId);
            getTheme().resolveAttribute(R.attr.iconGreenInterview, typedValue, true);
            interviewButton.setBackgroundResource(typedValue.resourceId);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.side_text_title:
                // Opens past lessons of the same COURSE_TYPE only when a network is available;
                // otherwise the tap does nothing.
                if (RequestManager.isNetworkAvailable()) {
                    MobclickAgent.onEvent(this, "TogetherPastCourseClick");
                    final Intent intent = new Intent();
                    intent.putExtra("COURSE_TYPE", courseType);
                    intent.setClass(this, TogetherPastActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_together);

        lessonJson = getIntent().getStringExtra("INTENT_TOGETHER_LESSON");
        // Without IS_TOGETHER_PAST the lesson is treated as current, with two tabs.
        isPastLesson = getIntent().getBooleanExtra("IS_TOGETHER_PAST", false);
        courseType = getIntent().getStringExtra("COURSE_TYPE");

        ((Toolbar) findViewById(R.id.tool_bar)).setTitle("");
        initTitleBar();
        enableHomeUp();

        RadioGroup group = (RadioGroup) findViewById(R.id.exam_type);
        // Past mode hides the tabs and the past-lessons link and shows a fixed title. The radio
        // buttons are looked up and the listener registered only in the other mode, so
        // onCheckedChanged never runs with them unset.
        if (isPastLesson) {
            group.setVisibility(View.GONE);
            findViewById(R.id.text_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_title)).setText(R.string.course_detail);
            findViewById(R.id.side_text_title).setVisibility(View.GONE);
        } else {
            writtenButton = (RadioButton) findViewById(R.id.written);
            interviewButton = (RadioButton) findViewById(R.id.interview);
            group.setOnCheckedChangeListener(this);
        }
        loadLessons();
    }
}
