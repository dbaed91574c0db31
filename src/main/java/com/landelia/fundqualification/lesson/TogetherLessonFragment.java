/*
 * Shows a course's group-lesson screen: a header that is a pre-start notice, a marquee message, or
 * an HHmmss countdown to the next lesson today, above three tabs whose first two pages get today's
 * lessons and the full ranked list. setCourse must be called before onCreateView, which builds the
 * pager and, via getSortedLessons, fills the lessons field that updateLiveStatus scans. onResume
 * calls refreshView, which may start a one-second Timer whose task posts to CourseTimerHandler;
 * that handler counts remainingSeconds down and calls refreshView again once it passes zero, while
 * onPause stops the Timer.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.TogetherLessonActivity;
import com.landelia.fundqualification.adapter.LessonPagerAdapter;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;
import com.landelia.fundqualification.view.QViewPager;
import com.landelia.fundqualification.view.VerticalMarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class TogetherLessonFragment extends BaseFragment {

    private View rootView;
    private CourseProgress course;
    /**
     * Chooses which exam string is appended to the course name on the pre-start notice.
     */
    private boolean examWritten;
    /**
     * When true, refreshView skips every time check and only shows the course-over message.
     */
    private boolean courseOver;

    LessonPagerAdapter pagerAdapter;
    QViewPager viewPager;
    private TabLayout tabLayout;
    private VerticalMarqueeTextView marqueeView;

    private int[] timeViewIds = new int[]{
            R.id.time_one, R.id.time_two, R.id.time_three,
            R.id.time_four, R.id.time_five, R.id.time_six
    };
    /**
     * Filled in updateLiveStatus just before the first updateCountdown call, which writes into
     * these entries.
     */
    private TextView[] timeTextViews = new TextView[6];

    /**
     * Set as a side effect of getSortedLessons; updateLiveStatus iterates it, so it stays null
     * until onCreateView has run.
     */
    private List lessons;

    private Timer timer;
    /**
     * Package-private so CourseTimerTask can post through courseHandler and CourseTimerHandler can
     * cancel timerTask and read and decrement remainingSeconds.
     */
    CourseTimerTask timerTask;
    CourseTimerHandler courseHandler;
    /**
     * Seconds from the current server time to the nearest lesson still to start today; the
     * countdown ends when it drops below zero.
     */
    long remainingSeconds;

    public TogetherLessonFragment() {
    }

    public void setCourse(CourseProgress course) {
        this.course = course;
    }

    public void setExamWritten(boolean examWritten) {
        this.examWritten = examWritten;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the first two child fragments; get(1) throws if fewer than two have
        // been added.
        super.onActivityResult(requestCode, resultCode, data);
        ((Fragment) getChildFragmentManager().getFragments().get(0)).onActivityResult(requestCode, resultCode, data);
        ((Fragment) getChildFragmentManager().getFragments().get(1)).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_together, container, false);

        // The cast requires the host to be TogetherLessonActivity; a past course turns off the
        // live header entirely.
        courseOver = ((TogetherLessonActivity) getActivity()).isPastLesson();
        marqueeView = (VerticalMarqueeTextView) rootView.findViewById(R.id.marquee);

        viewPager = (QViewPager) rootView.findViewById(R.id.view_pager);
        // A limit of 3 covers all three tabs, so no page is destroyed while swiping between them.
        viewPager.setOffscreenPageLimit(3);

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.bgIndicatorThemeGreen, typedValue, true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), typedValue.resourceId));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.today_free));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.lesson_list));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.short_desc));
        pagerAdapter = new LessonPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // The first two pages are cast to LessonListFragment2; page 0 gets today's sections and
        // page 1 the full ranked list, each from its own getSortedLessons call.
        tabLayout.setupWithViewPager(viewPager);

        ((LessonListFragment2) pagerAdapter.getItem(0)).setCourse(course);
        ((LessonListFragment2) pagerAdapter.getItem(0)).setLessons(buildTodayLessons());
        ((LessonListFragment2) pagerAdapter.getItem(1)).setCourse(course);
        ((LessonListFragment2) pagerAdapter.getItem(1)).setLessons(getSortedLessons());

        return rootView;
    }

    /**
     * Cancels the task and the Timer. The next countdown, started from onResume, creates a new Timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        marqueeView.stopMarquee();

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so the null
            // check in updateLiveStatus depends on this reset.
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshView();
    }

    /**
     * Chooses among course over, not yet started, and started, where updateLiveStatus decides
     * between live, countdown and done for today. Also called by CourseTimerHandler when a
     * countdown expires.
     */
    final void refreshView() {
        ((TextView) rootView.findViewById(R.id.course_title)).setText(course.getName());

        if (courseOver) {
            showMarqueeMessage(R.string.course_is_over);

            rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
        } else {
            // Server milliseconds become seconds to match the course and lesson times compared
            // below.
            long time = ServerClock.getInstance().now() / 1000;
            long courseTime = course.getStartTime();

            if (courseTime > time) {
                rootView.findViewById(R.id.content_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

                String title = getString(examWritten ? R.string.exam_written : R.string.exam_interview);
                ((TextView) rootView.findViewById(R.id.empty_view_name)).setText(getString(R.string.together_course_prepare, course.getName() + title));
                TextView timeView = (TextView) rootView.findViewById(R.id.empty_view_time);
                AppUtils.getInstance();
                String startTime = AppUtils.formatTime(courseTime);
                // Keeps the first two characters of the formatted start time, dropping a leading
                // zero: a value beginning "09" yields "9", one beginning "14" yields "14".
                timeView.setText(getString(R.string.together_course_time, startTime.startsWith("0") ? startTime.substring(1, 2) : startTime.substring(0, 2)));
            } else {
                updateLiveStatus(time);

                rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Scans every lesson against the current second and today's window of getDayStart plus 86400
     * seconds. Any lesson on air puts its name in the marquee and no countdown starts; otherwise
     * the nearest lesson starting later today drives the countdown; otherwise the day-over message
     * shows.
     */
    private void updateLiveStatus(long time) {
        long begin = ServerClock.getInstance().getDayStart();
        long end = ServerClock.getInstance().getDayStart() + 24 * 60 * 60;
        List titles = new ArrayList<String>();
        boolean isLiving = false;
        boolean isWillBegin = false;

        for (Object obj : lessons) {
            Lesson lesson = (Lesson) obj;
            long startTime = lesson.getStartTime();
            long stopTime = lesson.getEndTime();
            // Live means start <= time < stop; because of the else-if, a lesson already live is
            // never treated as upcoming.
            if (startTime <= time && stopTime > time) {
                isLiving = true;
                titles.add(lesson.getName());
            } else if (startTime > begin && stopTime < end && startTime > time) {
                // The countdown targets the nearest upcoming lesson, whatever the list order.
                if (!isWillBegin || startTime - time < remainingSeconds) {
                    // Example: at time 1000 with upcoming starts 1600 then 1300, the first sets
                    // 600 and the second lowers it to 300.
                    remainingSeconds = startTime - time;
                }
                isWillBegin = true;
            }
        }
        if (isLiving) {
            ((TextView) rootView.findViewById(R.id.course_status)).setText(R.string.together_course_living);
            marqueeView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.time_view).setVisibility(View.GONE);
            marqueeView.setTextList(titles);

        } else if (isWillBegin) {
            ((TextView) rootView.findViewById(R.id.course_status)).setText(R.string.together_course_will_begin);
            rootView.findViewById(R.id.time_view).setVisibility(View.VISIBLE);
            marqueeView.setVisibility(View.GONE);

            for (int i = 0; i < timeViewIds.length; i++) {
                timeTextViews[i] = ((TextView) rootView.findViewById(timeViewIds[i]));
            }

            updateCountdown();
            // Handler() binds to the calling thread's looper; a new one is made on each call, and
            // the task reads fragment.courseHandler on every run, so ticks reach the latest one.
            courseHandler = new CourseTimerHandler(this);
            // Reused when the countdown restarts after an expiry, which cancels only the task;
            // onPause nulls it.
            if (timer == null) {
                timer = new Timer();
            }
            timerTask = new CourseTimerTask(this);
            timer.schedule(timerTask, 0, 1000);
        } else {
            showMarqueeMessage(R.string.today_lessons_over);
        }
    }

    /**
     * Formats remainingSeconds as a UTC time of day so the digits read as hours, minutes and
     * seconds of the duration: 3725 seconds gives "010205". Durations of 24 hours or more wrap
     * around.
     */
    final void updateCountdown() {
        AppUtils.getInstance();
        long seconds = remainingSeconds;
        // Remaining time as HHmmss, one digit per text view
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String day_format = format.format(new Date(seconds * 1000L));
        int length = day_format.length();
        for (int i = 0; i < length; i++) {
            timeTextViews[i].setText(String.valueOf(day_format.charAt(i)));
        }
    }

    private void showMarqueeMessage(int resId) {
        // Hides the status line and countdown and reuses the marquee for a single message at size
        // 18 in the theme's textColorWhite color.
        rootView.findViewById(R.id.course_status).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.time_view).setVisibility(View.GONE);

        rootView.findViewById(R.id.marquee).setVisibility(View.VISIBLE);
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.textColorWhite, typedValue, true);
        marqueeView.setText(resId);
        marqueeView.setTextSize(18);
        marqueeView.setTextColor(ContextCompat.getColor(getActivity(), typedValue.resourceId));
    }

    /**
     * Refreshes the lessons field from the course and splits it into standard lessons, which take
     * their own name as type name, and the rest, returning AppUtils.assignRanks of the two groups.
     * With no lessons the fetched list itself is returned.
     */
    private List getSortedLessons() {
        lessons = course.getLessons(false);
        List videos = new ArrayList();
        List directs = new ArrayList();

        if (!lessons.isEmpty()) {
            for (Object obj : lessons) {
                Lesson lesson = (Lesson) obj;
                if (lesson.isStandard()) {
                    lesson.setTypeName(lesson.getName());
                    videos.add(lesson);
                } else {
                    directs.add(lesson);
                }
            }

            directs = AppUtils.getInstance().assignRanks(videos, directs, lessons);
            return directs;
        }
        return lessons;
    }

    /**
     * Builds page 0: a today-live header, each lesson on air now or starting later today numbered
     * 1, 2, ..., then a boutique-record header and each recommended lesson already ended, numbered
     * separately. Example: A on air, B later today and recommended C ended yesterday give [live
     * header, A "1", B "2", record header, C "1"].
     */
    private List buildTodayLessons() {
        List lessonTmps = getSortedLessons();
        long time = ServerClock.getInstance().now() / 1000;

        long begin = ServerClock.getInstance().getDayStart();
        long end = ServerClock.getInstance().getDayStart() + 24 * 60 * 60;

        if (!lessonTmps.isEmpty()) {
            List<Lesson> directs = new ArrayList();
            Lesson directLesson = null;

            List<Lesson> videos = new ArrayList();
            Lesson videoLesson = null;
            int directCount = 0;
            int videoCount = 0;

            // Each section starts with a header row built from empty JSON, so a section's size is
            // 1 while it holds no real lessons.
            Lesson direct = new Lesson(new JSONObject());
            direct.markTypeNormal(1);
            direct.setName(getString(R.string.today_live));
            direct.setTypeName(getString(R.string.today_live));
            directs.add(direct);

            Lesson video = new Lesson(new JSONObject());
            video.markTypeNormal(1);
            video.setName(getString(R.string.boutique_record));
            video.setTypeName(getString(R.string.boutique_record));
            videos.add(video);

            for (Object obj : lessonTmps) {
                Lesson lesson = (Lesson) obj;
                // Either on air now or starting after the day start, ending before the day's end
                // and not yet begun.
                if ((lesson.getStartTime() < time && lesson.getEndTime() > time) || ((lesson.getEndTime() < end && lesson.getStartTime() > begin) && lesson.getStartTime() > time)) {
                    directCount++;
                    directLesson = lesson;
                    directLesson.setLabel(String.valueOf(directCount));
                    directLesson.setTypeName(getString(R.string.today_live));
                    directs.add(directLesson);
                } else if (lesson.isRecommended() && lesson.getEndTime() < time) {
                    videoCount++;
                    videoLesson = lesson;
                    videoLesson.setLabel(String.valueOf(videoCount));
                    videoLesson.setTypeName(getString(R.string.boutique_record));
                    videos.add(videoLesson);
                }
            }
            // Only the header means nothing live or upcoming, so an isEmptyView row is added; an
            // empty record section is instead left out.
            if (directs.size() == 1) {
                Lesson emptyDirect = new Lesson(new JSONObject());
                emptyDirect.setTypeName(getString(R.string.today_live));
                try {
                    emptyDirect.getJson().put("isEmptyView", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                directs.add(emptyDirect);
            }
            // Refills the same list object with the two sections; when there were no lessons the
            // empty list is returned untouched.
            lessonTmps.clear();
            lessonTmps.addAll(directs);
            if (videos.size() > 1) {
                lessonTmps.addAll(videos);
            }
        }
        return lessonTmps;
    }
}
