/*
 * Wires one course's lesson screen to the cache and to BaseActivity's request calls. onCreate
 * builds the list, sends the message request and then either shows the stored lessons or asks the
 * server for them. Every answer comes back through handleResponse and is told apart by its request
 * code. requestClassroom records currentLesson, which the 207 answer, isLive and startVideo then
 * read. So a lesson has to be tapped before any room is entered. VideoActivity is started for
 * result 22, and onActivityResult uses that result to mark a lesson finished in both the adapter
 * and the cache.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.landelia.fundqualification.adapter.DownloadableLessonAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.dialog.ChooseRoomDialog;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.model.LiveSession;
import com.landelia.fundqualification.model.Message2;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lessons of one owned course (extra INTENT_COURSE_ID). Lessons come from the local lesson table,
 * or from request 206 when none are stored. Tapping a started lesson fetches its classrooms (207);
 * one classroom opens VideoActivity at once, several open ChooseRoomDialog. A lesson the player
 * reports finished is marked and stored. The course's messages (208) are stored in the background
 * and shown by NoticeActivity from the side title.
 */
public class LessonListActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Read from the intent, and 0 when the extra is absent. It keys every request and every cache
     * read and write on this screen.
     */
    private int courseId;
    private DownloadableLessonAdapter adapter;
    /**
     * Set by requestClassroom before request 207 is sent, then read when the answer arrives and
     * when the video starts. A second tap before the answer replaces it.
     */
    private Lesson currentLesson;
    /**
     * Kept only so that startVideo can close the room chooser once a room has been picked.
     */
    private ChooseRoomDialog roomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_list);
        initTitleBar();
        enableHomeUp();
        courseId = getIntent().getIntExtra("INTENT_COURSE_ID", 0);
        // When the session has no entry for this id, findEntry's null leaves the title as it is.
        CourseProgress course = UserSession.getInstance().findEntry(courseId);
        if (course != null) {
            setActionBarTitle(course.getName());
        }

        adapter = new DownloadableLessonAdapter(this);
        adapter.setDetailMode(true);
        adapter.setOnItemClickListener(this);
        BaseRecyclerView lessonList = (BaseRecyclerView) findViewById(R.id.lesson_list);
        lessonList.setLayoutManager(new LinearLayoutManager(this));
        // BaseRecyclerView shows this view in place of the list while the adapter is empty, for
        // example until request 206 has answered.
        lessonList.setEmptyView(findViewById(R.id.empty_view));
        lessonList.setAdapter(adapter);

        setSideTitleRes(R.string.course_message);
        setSideTitleVisibility(View.VISIBLE);
        // Messages are requested on every creation, whether or not lessons are stored.
        loadMessages();

        // Any stored lesson skips request 206, so stored lessons are not refreshed from the server
        // here. Only an empty table goes to the network.
        List lessons = CourseCache.getLessons(courseId);
        if (lessons.isEmpty()) {
            loadLessons();
        } else {
            showLessons(lessons);
        }
    }

    private void loadLessons() {
        try {
            JSONObject params = new JSONObject();
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", courseId);
            sendRequest(params, 206);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 208 in the background: the course's messages, stored for NoticeActivity.
     */
    private void loadMessages() {
        try {
            JSONObject params = new JSONObject();
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", courseId);
            sendBackgroundRequest(params, 208);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The side title opens the course's messages.
     */
    public void onClick(View view) {
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("INTENT_COURSE_ID", courseId);
        startActivity(intent);
    }

    /**
     * Chapters (standard lessons) head their own lessons, numbered as in LessonListFragment.
     */
    private void showLessons(List lessons) {
        // Each chapter's type name is set to its own name before the chapters and the other
        // lessons go to assignRanks.
        ArrayList chapters = new ArrayList();
        ArrayList others = new ArrayList();
        for (Object item : lessons) {
            Lesson lesson = (Lesson) item;
            if (lesson.isStandard()) {
                lesson.setTypeName(lesson.getName());
                chapters.add(lesson);
            } else {
                others.add(lesson);
            }
        }
        // Items are replaced only when at least one non-chapter lesson exists. With only chapters,
        // or no lessons at all, the adapter keeps its current items and is just refreshed.
        if (!others.isEmpty()) {
            adapter.setItems(AppUtils.getInstance().assignRanks(chapters, others, new ArrayList()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The server clock is in milliseconds and is divided by 1000 to compare with lesson times in
     * seconds. Both bounds are strict: with start 1000 and end 4600, a now of 1000 or 4600 is not
     * live.
     */
    private static boolean isLive(Lesson lesson) {
        long now = ServerClock.getInstance().now() / 1000L;
        return lesson.getStartTime() < now && lesson.getEndTime() > now;
    }

    @Override
    public final void onItemClick(View view) {
        // getAdapterPosition gives a negative position when the holder is not bound to a row, for
        // example during a layout change. Such taps are ignored.
        int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        if (position < 0) {
            return;
        }
        Lesson lesson = (Lesson) adapter.getItemAt(position);
        // Only a start still in the future shows the prompt. A start equal to now goes on to
        // request the rooms.
        if (lesson.getStartTime() > ServerClock.getInstance().now() / 1000L) {
            showOptionsDialog(R.string.prompt, getString(R.string.course_not_begin), R.string.got_it, 0, null, null);
            return;
        }
        requestClassroom(lesson.getId(), position);
    }

    /**
     * Request 207: the classrooms of the lesson at this adapter position.
     */
    public final void requestClassroom(int lessonId, int position) {
        // The network is checked before currentLesson changes, so an offline tap leaves the
        // current lesson alone.
        if (!RequestManager.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // The lesson is read from the adapter position, not looked up by lessonId. Callers pass
        // the id and position of the same row.
        currentLesson = (Lesson) adapter.getItemAt(position);
        try {
            JSONObject params = new JSONObject();
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", courseId);
            params.put("lesson_id", lessonId);
            sendRequest(params, 207);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void enterClassroom(LiveSession room) {
        enterClassroomAt(room, -1, -1);
    }

    /**
     * A download position of 0 or more is the download button of that room row: downloading needs
     * the video SDK, which this build does not have, so nothing happens. -1 enters the room.
     * Every caller passes -1 as the second argument.
     */
    public final void enterClassroomAt(LiveSession room, int unused, int downloadPosition) {
        if (downloadPosition >= 0) {
            return;
        }
        // Whether the room plays live or recorded is decided from the clock at the moment of
        // entry, never offline.
        startVideo(room, isLive(currentLesson), false);
    }

    /**
     * Plays a downloaded room (state 100).
     */
    public final void openOfflineVideo(boolean live, LiveSession room, boolean offline) {
        // Unlike enterClassroomAt, this uses the caller's live flag instead of the clock.
        startVideo(room, live, offline);
    }

    private void startVideo(LiveSession room, boolean live, boolean offline) {
        // dismissAllowingStateLoss lets the dialog close even after the activity's state has been
        // saved.
        if (roomDialog != null) {
            roomDialog.dismissAllowingStateLoss();
            roomDialog = null;
        }
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("INTENT_COURSE_ID", courseId);
        // currentLesson must already be set by requestClassroom, or this line throws.
        intent.putExtra("INTENT_LESSON_ID", currentLesson.getId());
        intent.putExtra("ROOM_ID", room.getId());
        intent.putExtra("ROOM_SDK_ID", room.getLiveId());
        intent.putExtra("VIDEO_NAME", currentLesson.getName());
        intent.putExtra("VIDEO_IS_STUDY_FINISH", currentLesson.isFinished());
        intent.putExtra("INTENT_FROM_TOGETHER", false);
        intent.putExtra("VIDEO_IS_OFFLINE", offline);
        intent.putExtra("VIDEO_IS_LIVE", live);
        // Only one password extra is set. A live room sends its client code, a recorded one its
        // web code.
        if (live) {
            intent.putExtra("ROOM_PASSWORD", room.getClientCode());
        } else {
            intent.putExtra("VIDEO_RECORD_PASSWORD", room.getWebCode());
        }
        // 22 is the request code that onActivityResult checks.
        startActivityForResult(intent, 22);
    }

    @Override
    public void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 206:
                // The parsed lessons are stored first, replacing the table, and then shown. The
                // next creation of this screen reads them from the table.
                List lessons = new CourseProgress(response).getLessons(false);
                CourseCache.replaceLessons(lessons, courseId);
                showLessons(lessons);
                break;
            case 207:
                // A missing array gives zero rooms. Then nothing opens and no dialog shows, but
                // the empty list is still saved.
                JSONArray classrooms = response.optJSONArray("classrooms");
                List rooms = new ArrayList();
                for (int i = 0; classrooms != null && i < classrooms.length(); i++) {
                    rooms.add(new LiveSession(classrooms.optJSONObject(i)));
                }
                CourseCache.saveRooms(rooms, courseId, currentLesson.getId());
                // Exactly one room is entered at once, more than one goes to the chooser, and zero
                // does nothing.
                if (rooms.size() == 1) {
                    enterClassroom((LiveSession) rooms.get(0));
                } else if (rooms.size() > 1) {
                    roomDialog = new ChooseRoomDialog();
                    Bundle args = new Bundle();
                    // True when the lesson's end, in seconds, is already before the server clock's
                    // now.
                    args.putBoolean("LESSON_IS_END", currentLesson.getEndTime() < ServerClock.getInstance().now() / 1000L);
                    roomDialog.setArguments(args);
                    roomDialog.setLessons(rooms);
                    roomDialog.show(getFragmentManager(), "chooseRoom");
                }
                break;
            case 208:
                // Messages are only stored here. NoticeActivity shows them.
                JSONArray messages = response.optJSONArray("messages");
                List list = new ArrayList();
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    list.add(new Message2(messages.optJSONObject(i)));
                }
                CourseCache.saveCourseMessages(list, courseId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of request 22 counts, and its data is expected to carry the lesson id.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            int lessonId = data.getIntExtra("INTENT_LESSON_ID", 0);
            for (Object item : adapter.getItems()) {
                Lesson lesson = (Lesson) item;
                // Chapters are never marked finished, and the loop stops at the first match.
                if (lesson.getId() == lessonId && !lesson.isStandard()) {
                    lesson.setFinished(true);
                    // Stored so that the finished flag survives the next load from the lesson
                    // table.
                    CourseCache.saveLesson(lesson, courseId);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
