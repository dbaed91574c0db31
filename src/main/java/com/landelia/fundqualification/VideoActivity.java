/*
 * Plays one lesson video, live or recorded according to the VIDEO_IS_LIVE extra, with tabs below
 * the player. onCreate reads the course, lesson and room ids from the intent. Unless the lesson
 * was opened from a together screen, it also restores the last watch position from CourseCache,
 * and a recorded video with a saved position shows a resume prompt. Back presses first leave
 * landscape fullscreen and otherwise ask for confirmation through VideoLeaveListener. Static
 * helpers let other classes in the package set private state and end the lesson. finishLesson
 * reports a live lesson as finished with request 210, or queues the report in CourseCache when
 * offline, and each path ends in exitActivity.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.CoursePagerAdapter;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.QViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity {

    int classroomId;
    private CoursePagerAdapter pagerAdapter;
    /**
     * While true, exitActivity does nothing. resetExiting clears it.
     */
    boolean exiting = false;
    boolean fromTogether;
    /**
     * Set by finishLesson and reused in onErrorResponse for 210, so the queued payload matches
     * what was sent. Request 210 is only sent after this is built.
     */
    JSONObject finishJson;
    /**
     * Kept in step with the orientation by onConfigurationChanged and setFullscreen. onBackPressed
     * depends on it.
     */
    private boolean fullscreen;
    int courseId;
    /**
     * Watch position in seconds. It is only loaded for lessons not opened from a together screen,
     * so otherwise it stays 0 and no resume prompt appears.
     */
    private int lastPosition;
    int lessonId;
    boolean live;
    private String roomSdkId;
    boolean studyFinished;
    private String videoName;

    // Always clears the flag, whatever value is passed.
    static boolean resetExiting(VideoActivity activity, boolean exiting) {
        activity.exiting = false;
        return false;
    }

    static void setFullscreen(VideoActivity activity, boolean fullscreen) {
        // Lets package helpers update the flag without an orientation change.
        activity.fullscreen = fullscreen;
    }

    static void goBack(VideoActivity activity) {
        // Goes straight to the base back handling, skipping this class's fullscreen check and
        // confirmation dialog.
        activity.superOnBackPressed();
    }

    // Non-live videos just leave; live ones are reported as finished first.
    static void finishLesson(VideoActivity activity) {
        if (!activity.live) {
            activity.exitActivity();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("INTENT_LESSON_ID", activity.lessonId);
        // The caller receives the finished lesson id.
        activity.setResult(RESULT_OK, intent);
        // Kept on the instance so a failed 210 request can queue the same payload.
        activity.finishJson = new JSONObject();
        try {
            activity.finishJson.put("lesson_id", activity.lessonId);
            activity.finishJson.put("classroom_id", activity.classroomId);
            activity.finishJson.put("is_finished", true);
            // Token and course_id are added only when online, so the offline queued payload has
            // only the lesson, classroom and finished fields.
            if (RequestManager.isNetworkAvailable()) {
                activity.finishJson.put("token", UserSession.getInstance().getToken());
                activity.finishJson.put("course_id", activity.courseId);
                // When online, leaving waits for the 210 answer or error, and both call
                // exitActivity.
                activity.sendBackgroundRequest(activity.finishJson, 210);
            } else {
                // When offline, the completion is queued under the course id and the screen is
                // left at once.
                CourseCache.savePendingRoomData(activity.courseId, activity.finishJson.toString());
                activity.exitActivity();
            }
            // Runs after the request or exit in both branches. Each live finish adds one finished
            // lesson to the cached course progress, for example 3 becomes 4.
            if (!activity.fromTogether) {
                CourseProgress progress = UserSession.getInstance().findEntry(activity.courseId);
                progress.setFinishedLessons(progress.getFinishedLessons() + 1);
                CourseCache.updateCourse(progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void exitActivity() {
        if (!this.exiting) {
            // Calls the base back handling directly, so this class's confirmation dialog is not
            // shown again.
            super.onBackPressed();
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 210:
                exitActivity();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 21:
                // Code 21 comes from the QR scanner started in onClick. Any result from it,
                // including a cancel, closes this screen.
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only returns to portrait.
        if (this.fullscreen) {
            MobclickAgent.onEvent(this, "VideoPortrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }
        // Outside fullscreen, leaving needs a yes/no confirmation handled by VideoLeaveListener.
        showOptionsDialog(0, getString(R.string.stop_video), R.string.yes, R.string.no, new VideoLeaveListener(this), null);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the window chrome, toolbar, tabs, pager and document name so only
            // the player area remains, and the zoom icon changes to shrink.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.fullscreen = true;
            findViewById(R.id.tool_bar).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.view_pager).setVisibility(View.GONE);
            findViewById(R.id.doc_name).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.zoom)).setImageResource(R.drawable.ic_video_shrink);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.fullscreen = false;
            findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.view_pager).setVisibility(View.VISIBLE);
            // The playback control bar is restored in portrait only for recorded videos. Live
            // videos keep it hidden.
            findViewById(R.id.layout_control).setVisibility(this.live ? View.GONE : View.VISIBLE);
            findViewById(R.id.doc_name).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.zoom)).setImageResource(R.drawable.ic_video_expand);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        this.roomSdkId = getIntent().getStringExtra("ROOM_SDK_ID");
        getIntent().getStringExtra("ROOM_PASSWORD");
        this.live = getIntent().getBooleanExtra("VIDEO_IS_LIVE", false);
        this.videoName = getIntent().getStringExtra("VIDEO_NAME");
        this.courseId = getIntent().getIntExtra("INTENT_COURSE_ID", 0);
        this.lessonId = getIntent().getIntExtra("INTENT_LESSON_ID", 0);
        this.classroomId = getIntent().getIntExtra("ROOM_ID", 0);
        this.studyFinished = getIntent().getBooleanExtra("VIDEO_IS_STUDY_FINISH", false);
        this.fromTogether = getIntent().getBooleanExtra("INTENT_FROM_TOGETHER", false);
        getIntent().getBooleanExtra("VIDEO_IS_OFFLINE", false);
        getIntent().getStringExtra("VIDEO_RECORD_PASSWORD");
        if (!this.fromTogether) {
            // Watch position is looked up by course, lesson and classroom together.
            this.lastPosition = CourseCache.getRoomWatchPosition(this.courseId, this.lessonId, this.classroomId);
            CourseCache.getRoomLocalPath(this.roomSdkId);
        }
        initTitleBar();
        enableHomeUp();
        setSideTitleRes(R.string.pc_watch_video);
        setSideTitleVisibility(0);
        BitmapFactory.decodeResource(getResources(), R.drawable.bg_video_init_view);
        QViewPager viewPager = (QViewPager) findViewById(R.id.view_pager);
        ((TextView) findViewById(R.id.doc_name)).setText(this.videoName);
        this.pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), this.live);
        viewPager.setAdapter(this.pagerAdapter);
        // A limit of 3 keeps all three tab pages alive while switching.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        TypedValue value = new TypedValue();
        // The theme attribute resolves to a color resource id, which is then turned into the
        // indicator color.
        getTheme().resolveAttribute(R.attr.bgIndicator, value, true);
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, value.resourceId));
        if (this.live) {
            tabs.addTab(tabs.newTab().setText(R.string.chat));
            tabs.addTab(tabs.newTab().setText(R.string.qa));
            tabs.addTab(tabs.newTab().setText(R.string.vote));
        } else {
            tabs.addTab(tabs.newTab().setText(R.string.chapter));
            tabs.addTab(tabs.newTab().setText(R.string.chat));
            tabs.addTab(tabs.newTab().setText(R.string.qa));
            // The resume prompt appears only for a recorded video with a saved position greater
            // than 0.
            if (this.lastPosition > 0) {
                findViewById(R.id.layout_continue_watch).setVisibility(View.VISIBLE);
                TextView lastPositionTextView = (TextView) findViewById(R.id.last_position);
                int videoTime = this.lastPosition;
                Object[] objArr = new Object[1];
                // Formats the seconds as HH:MM:SS. For example, 3725 gives 3725 / 3600 = 1 hour,
                // 3725 % 3600 = 125, 125 / 60 = 2 minutes and 125 % 60 = 5 seconds, so "01:02:05".
                // Hours beyond 99 simply take more digits.
                objArr[0] = new StringBuilder(String.valueOf(String.format("%02d", new Object[]{Integer.valueOf(videoTime / 3600)}))).append(":").append(String.format("%02d", new Object[]{Integer.valueOf((videoTime % 3600) / 60)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf((videoTime % 3600) % 60)})).toString();
                lastPositionTextView.setText(getString(R.string.last_duration_prompt, objArr));
            }
            findViewById(R.id.layout_control).setVisibility(View.VISIBLE);
            findViewById(R.id.seek_bar);
            findViewById(R.id.pause);
            findViewById(R.id.time_now);
            findViewById(R.id.time_end);
        }
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        // The failed completion report is queued and the screen left before the base error
        // handling runs.
        switch (request.getCode()) {
            case 210:
                CourseCache.savePendingRoomData(this.courseId, this.finishJson.toString());
                exitActivity();
                break;
        }
        super.onErrorResponse(request, error);
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public void onResume() {
        // The same TypedValue is reused, so after the second resolve its resourceId is the title
        // text color. That color is used for both the title span and the back icon tint.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.bgColorVideoMessage, value, true);
        setActionBarColor(value.resourceId);
        SpannableString styledText = new SpannableString(getString(this.live ? R.string.title_live_video : R.string.title_record_video));
        getTheme().resolveAttribute(R.attr.textColorVideoTitleName, value, true);
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, value.resourceId)), 0, styledText.length(), 0);
        try {
            TextView titleView = (TextView) findViewById(R.id.text_title);
            if (titleView != null) {
                titleView.setText(styledText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tintBackIcon(value.resourceId);
        super.onResume();
    }

    public void onClick(View view) {
        // Any view using this handler opens the QR scanner with the room, course and lesson ids,
        // under request code 21.
        Intent intent = new Intent(this, QRScannerActivity.class);
        intent.putExtra("ROOM_ID", this.classroomId);
        intent.putExtra("INTENT_COURSE_ID", this.courseId);
        intent.putExtra("INTENT_LESSON_ID", this.lessonId);
        startActivityForResult(intent, 21);
    }

    /**
     * Lets the static goBack reach the base back handling, which a static method cannot call
     * directly through super.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
