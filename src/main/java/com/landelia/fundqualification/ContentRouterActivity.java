/*
 * Routes a content item, given as a type and a JSON string, to the screen for an exam paper, a
 * mission map or a course. navigate opens the screen at once when UserSession already holds the
 * item; otherwise it sends a request (309 for maps and exams, 206 for courses) and handleResponse
 * finishes the route when the reply arrives. Because the reply is asynchronous, navigate leaves
 * mapMode and isRealExam in fields, and the 309 reply stores currentMap for a later code 8 reply.
 */
package com.landelia.fundqualification;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

public abstract class ContentRouterActivity extends BaseActivity {

    /**
     * id is parsed as a JSON object, not a number, and optInt yields 0 for a missing key, so a
     * payload without the id field looks up and requests item 0. A parse or put failure is printed
     * and no navigation happens; an unrecognised type also does nothing.
     */
    protected final void navigate(String type, String id) {
        try {
            JSONObject payload = new JSONObject(id);
            JSONObject request;

            if (type.equals("exam")) {
                int targetId = payload.optInt("map_id");
                // Only an is_real value of exactly 1 marks a real exam; a missing key reads as 0
                // and gives false.
                isRealExam = (payload.optInt("is_real") == 1);
                if (UserSession.getInstance().findPosition(targetId) == null) {
                    // mapMode tells the 309 reply whether to finish at practice or at the map; the
                    // map branch sets it true.
                    mapMode = false;
                    requestMapDetails(targetId);
                }
                else
                    openPaperPractice(targetId);
            }
            else if (type.equals("map")) {
                int targetId = payload.optInt("id");
                if (UserSession.getInstance().findPosition(targetId) == null) {
                    mapMode = true;
                    requestMapDetails(targetId);
                }
                else
                    openMissionMap(targetId);
            }
            else if (type.equals("course")) {
                int targetId = payload.optInt("id");
                if (UserSession.getInstance().findEntry(targetId) == null) {
                    request = new JSONObject();
                    request.put("course_id", targetId);
                    request.put("token", UserSession.getInstance().getToken());
                    sendRequest(request, 206);
                }
                else
                    openLessonList(targetId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleResponse(Request request, JSONObject response) {
        // The base handler runs first; only codes 309, 8 and 206 get routing here, and any other
        // code gets the base handling alone.
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 309:
                JSONObject mission = response.optJSONObject("map");
                currentMap = new ExamInfo(mission);
                // A map carrying progress is cached in UserSession (second argument false) and
                // opened as navigate would have opened it. Without progress, map mode shows the
                // mission details and exam mode asks the user to add the mission first.
                if (mission.has("progress")) {
                    UserSession.getInstance().addPosition(currentMap, false);
                    if (mapMode)
                        openMissionMap(currentMap.getId());
                    else
                        openPaperPractice(currentMap.getId());
                }
                else {
                    if (mapMode) {
                        Intent intent = new Intent(this, MissionDetailsActivity.class);
                        intent.putExtra("MISSION_DETAILS", currentMap.toJsonString());
                        startActivity(intent);
                    }
                    else {
                        final int finalMapId = currentMap.getId();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.prompt);
                        dialog.setMessage(R.string.please_add_mission_first);
                        dialog.setPositiveButton(R.string.add_mission, new MapRequestClickListener(this, finalMapId));
                        dialog.setNegativeButton(R.string.to_next_time, null);
                        dialog.show();
                    }
                }
                break;
            case 8:
                // Expects currentMap to be set by an earlier 309 reply: the chapters, map URL and
                // rank are added to it before it is cached with true as second argument and
                // practice opens. The crystal count changes only when the reply carries one.
                currentMap.loadChapterList(response.optJSONArray("chapters"));
                currentMap.setUrl(response.optString("map_url"));
                currentMap.setAllRank(response.optInt("all_rank"));
                UserSession.getInstance().addPosition(currentMap, true);
                if (response.has("crystals"))
                    UserSession.getInstance().setCrystals(response.optInt("crystals"));
                openPaperPractice(currentMap.getId());
                break;
            case 206:
                // course_data is used only for the details screen; the progress case builds
                // CourseProgress from the whole response.
                JSONObject details = response.optJSONObject("course_data");
                if (response.has("progress")) {
                    CourseProgress course = new CourseProgress(response);
                    UserSession.getInstance().addEntry(course);
                    openLessonList(course.getId());
                }
                else {
                    Intent intent = new Intent(this, CourseDetailsActivity.class);
                    intent.putExtra("INTENT_COURSE_DETAILS", details.toString());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        // Every reply is cast to JSONObject, so a reply of any other type throws
        // ClassCastException here.
        handleResponse(request, (JSONObject) response);
    }

    /**
     * Sends the map id with the session token under code 309; a failure building the JSON is
     * printed and nothing is sent.
     */
    private void requestMapDetails(int targetId) {
        try {
            JSONObject request = new JSONObject();
            request.put("map_id", targetId);
            request.put("token", UserSession.getInstance().getToken());
            sendRequest(request, 309);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMissionMap(int targetId) {
        Intent intent = new Intent(this, MissionMapActivity.class);
        intent.putExtra("MISSION_ID", targetId);
        startActivity(intent);
    }

    private void openLessonList(int targetId) {
        Intent intent = new Intent(this, LessonListActivity.class);
        intent.putExtra("INTENT_COURSE_ID", targetId);
        startActivity(intent);
    }

    /**
     * isRealExam is whatever the last exam navigation set; a map navigation leaves it unchanged.
     */
    private void openPaperPractice(int targetId) {
        Intent intent = new Intent(this, PaperPracticeActivity.class);
        intent.putExtra("MISSION_ID", targetId);
        intent.putExtra("IS_REAL", isRealExam);
        startActivity(intent);
    }

    /**
     * Written by navigate and read when the 309 reply arrives; a second navigate before that reply
     * overwrites it.
     */
    private boolean mapMode;
    private boolean isRealExam;
    /**
     * Assigned only from a 309 reply and reused by the code 8 reply.
     */
    private ExamInfo currentMap;
}
