/*
 * Lists past courses of one exam type and opens the tapped one. onCreate reads the type from the
 * intent, gives the adapter an empty list and sends request 110 with the token, the exam type and
 * is_live set to 2. Answers reach handleResponse through onResponse: code 110 appends parsed
 * courses and refreshes the list, and code 206 starts TogetherLessonActivity with the whole
 * response. onErrorResponse handles only 110, switching the list to the failure empty view.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.PastCourseAdapter;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TogetherPastActivity extends BaseActivity implements OnItemClickListener {

    private PastCourseAdapter adapter;
    /**
     * Holds Course objects. Only the 110 response handler adds to it, and nothing here clears it.
     */
    private List courses;
    private BaseRecyclerView courseList;

    /**
     * Comes from the COURSE_TYPE extra and is sent as the "exam" field. It is null if the extra is
     * absent.
     */
    private String courseType;

    private void requestCourses() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", UserSession.getInstance().getToken());
            requestJson.put("exam", courseType);
            requestJson.put("is_live", 2);
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(110, requestJson,
                    this, this);
            // The loading indicator is shown before the request is queued, so it is already up
            // when the answer arrives.
            showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemClick(View view) {
        // Each item view's tag must hold its ViewHolder. getAdapterPosition returns -1 when the
        // holder has no current position, for example during a layout change, which is what the
        // check below rejects.
        int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        if (position >= 0) {
            Course course = (Course) adapter.getItemAt(position);
            if (course != null) {
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("token", UserSession.getInstance().getToken());
                    requestJson.put("course_id", course.getId());
                    // The lookup goes out with code 206, so its answer arrives in handleResponse's
                    // 206 case, which opens the lesson screen.
                    sendBackgroundRequest(requestJson, 206);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 110:
                if (response != null) {
                    try {
                        // optJSONArray returns null when "courses" is missing or not an array.
                        // length() then throws, the broad catch below absorbs it, and courses
                        // stays empty, so the empty view is shown. A bad entry partway through
                        // stops parsing but keeps the courses already added.
                        JSONArray jsonArray = response.optJSONArray("courses");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Course c = new Course(jsonArray.optJSONObject(i));
                            courses.add(c);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setItems(courses);
                    // The "no courses" view is attached only when nothing was parsed, and the
                    // failure view is hidden so only one of the two can appear.
                    if (courses.isEmpty()) {
                        courseList.setEmptyView(findViewById(R.id.empty_view));
                        findViewById(R.id.empty_view_fail).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 206:
                MobclickAgent.onEvent(this, "TogetherPastItemClick");
                Intent intent = new Intent();
                intent.setClass(this, TogetherLessonActivity.class);
                // The raw response JSON is passed on as a string, with IS_TOGETHER_PAST set so the
                // lesson screen knows it was opened from the past list.
                intent.putExtra("INTENT_TOGETHER_LESSON", response.toString());
                intent.putExtra("IS_TOGETHER_PAST", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 110:
                // A failed list request shows the failure view instead of the normal empty view.
                courseList.setEmptyView(findViewById(R.id.empty_view_fail));
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_together_past);
        initTitleBar();
        enableHomeUp();
        courseType = getIntent().getStringExtra("COURSE_TYPE");
        courseList = (BaseRecyclerView) findViewById(R.id.past_course_list);
        courseList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PastCourseAdapter(this);
        adapter.setOnItemClickListener(this);
        // The list is created before requestCourses runs, so the 110 handler never finds it null.
        courses = new ArrayList();
        adapter.setItems(courses);
        courseList.setAdapter(adapter);
        requestCourses();
    }

    @Override
    public void onResponse(Request request, Object response) {
        // The response is cast to JSONObject. Any other type would throw ClassCastException here.
        handleResponse(request, (JSONObject) response);
    }
}
