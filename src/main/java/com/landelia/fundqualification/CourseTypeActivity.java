/*
 * Lists the courses and exam types fetched by request 109, shows an auto-scrolling ad pager fed by
 * request 304, and routes taps to other screens. Every result comes back through handleResponse,
 * which switches on the request code. Code 109 refills the shared course list and rebuilds the
 * exam row, 304 fills or collapses the ad header, 206 opens a course's details, 110 opens the add
 * screen for the tapped exam, and 212 opens the together-lesson screen. onClick sends 110 or 212
 * (or reloads 109) and onItemClick sends 206, so each screen opens only after its response
 * arrives.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.AdsPagerAdapter;
import com.landelia.fundqualification.adapter.CourseListAdapter2;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.AdsPageControlView;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTypeActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener{
    private BaseRecyclerView courseTypeList;
    private CourseListAdapter2 courseTypeAdapter;

    ViewPager adsPager;
    AdsPageControlView adsIndicator;
    AdsPagerAdapter adsAdapter;
    /**
     * The adapter is given this same list instance, and the 109 handler refills it.
     */
    private ArrayList courses;
    /**
     * Exam name taken from the tapped exam item's tag; openCourseAdd reads it, so onClick sets it
     * before sending request 110.
     */
    private String courseType;
    private String extraUrl;
    /**
     * Runs the ad auto-scroll; handleResponse clears its queue before posting adsAutoScroll again.
     */
    Handler handler;
    AutoScrollRunnable adsAutoScroll;
    private CollapsingToolbarLayout toolbarLayout;
    private RelativeLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the ad response that posts to it can arrive at any time after
        // loadAds.
        handler = new Handler();
        setContentView(R.layout.activity_course_type);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitleEnabled(true);
        initTitleBar();
        enableHomeUp();
        // A tap on the side title reaches onClick as side_text_title and sends request 212.
        setSideTitleRes(R.string.together_lesson);
        setSideTitleVisibility(View.VISIBLE);

        adsAutoScroll = new AutoScrollRunnable(this, this);
        adsPager = (ViewPager) findViewById(R.id.ads);
        adsIndicator = (AdsPageControlView) findViewById(R.id.indicator);
        adsPager.addOnPageChangeListener(pageChangeListener);

        courseTypeAdapter = new CourseListAdapter2(this);
        courses = new ArrayList();
        courseTypeList = (BaseRecyclerView) findViewById(R.id.course_types);
        courseTypeList.setLayoutManager(new LinearLayoutManager(this));
        courseTypeAdapter.setItems(courses);
        courseTypeAdapter.setOnItemClickListener(this);
        courseTypeList.setAdapter(courseTypeAdapter);

        // The ad area is half of getScreenMin() tall (1080 gives 540), applied to both the
        // container and the pager; an empty ad response later shrinks the container to the action
        // bar height.
        int adsHeight = AppUtils.getInstance().getScreenMin() / 2;

        adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
        ViewGroup.LayoutParams layoutParams = adsLayout.getLayoutParams();
        layoutParams.height = adsHeight;
        adsLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams adsParams = adsPager.getLayoutParams();
        adsParams.height = AppUtils.getInstance().getScreenMin() / 2;
        adsPager.setLayoutParams(adsParams);
        // Both loads are sent here, and their results arrive in handleResponse under codes 109 and
        // 304.
        loadCourseTypes();
        loadAds(false);
    }

    /**
     * Runs on request 110's response: logs an event for either of the two known exam names, stores
     * the parsed courses through setRecordList and starts CourseAddActivity with the extra URL and
     * exam name. Any exception is printed, and then no screen opens.
     */
    private void openCourseAdd(JSONObject response) {
        try {
            if (courseType.equals(getString(R.string.teacher_certification))) {
                MobclickAgent.onEvent(this, "ClickCourseCertification");
            } else if (courseType.equals(getString(R.string.teacher_recruitment))) {
                MobclickAgent.onEvent(this, "ClickCourseRecruitment");
            }

            extraUrl = response.optString("extra_url");
            JSONArray courseArray = response.optJSONArray("courses");
            // This local list shadows the field; it is handed to AppUtils, not to the adapter.
            ArrayList<Course> courses = new ArrayList<Course>();
            for (int i = 0; i < courseArray.length(); i++) {
                courses.add(new Course(courseArray.optJSONObject(i)));
            }
            AppUtils.getInstance().setRecordList(courses);
            Intent intent = new Intent(this, CourseAddActivity.class);
            intent.putExtra("INTENT_EXTRA_URL", extraUrl);
            intent.putExtra("INTENT_ADD_COURSE_TYPE", courseType);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdClickCallback adsClickListener = new CourseAdClickListener(this);

    /**
     * A false argument is the first load from onCreate, and true is the retry from
     * onErrorResponse. The retry always reads from cache and leaves this activity out of the last
     * listener argument; the first load uses cache only when RequestManager reports no network.
     */
    private void loadAds(boolean backgroundRequest) {
        try {
            JSONObject body = new JSONObject();
            body.put("target", "course");
            body.put("token", UserSession.getInstance().getToken());
            CodedJsonObjectRequest request;
            request = new CodedJsonObjectRequest(304, body, this,
                    backgroundRequest ? null : this);
            request.setBackgroundRequest(true);
            request.setShouldCache(true);
            if (backgroundRequest || !RequestManager.isNetworkAvailable()) {
                request.setShouldUseCache(true);
            }
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 109:
                // A failed 109 swaps in the failure empty view for the list.
                courseTypeList.setEmptyView(findViewById(R.id.empty_view_fail));
                break;
            case 304:
                // Fall back to the cached ads
                loadAds(true);
                break;
        }
    }

    /**
     * Called from onCreate and again from the reload button in onClick.
     */
    private void loadCourseTypes() {
        try {
            JSONObject body = new JSONObject();
            body.put("token", UserSession.getInstance().getToken());
            sendCachedRequest(body, 109, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view) {
        // The view's tag holds its ViewHolder, and the adapter position picks the course whose id
        // is sent with request 206.
        int position = ((ViewHolder) view.getTag()).getAdapterPosition();
        JSONObject params = new JSONObject();
        try {
            params.put("token", UserSession.getInstance().getToken());
            params.put("course_id", ((Course) courseTypeAdapter.getItems().get(position)).getId());
            sendRequest(params, 206);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 109:
                try {
                    // The list is cleared before refilling, so a second 109 response replaces
                    // rather than appends; if one course fails to parse, the courses added before
                    // it are still shown.
                    JSONArray courseArray = response.optJSONArray("courses");
                    courses.clear();
                    for (int i = 0; i < courseArray.length(); i++) {
                        courses.add(new Course(courseArray.optJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                courseTypeAdapter.setItems(courses);
                courseTypeAdapter.notifyDataSetChanged();
                JSONArray examArray = response.optJSONArray("exams");

                try {
                    // Layout objects are built once and shared by all exam items. The divider is 1
                    // pixel wide, full height less 5dp at the top and bottom, and aligned right.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            1, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, AppUtils.getInstance().dpToPx(5.0F), 0, AppUtils.getInstance().dpToPx(5.0F));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    TypedValue typedValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.bgColorAnswerProgressBar, typedValue, true);
                    TypedValue selectableItemBackground = new TypedValue();
                    TypedValue colorStr = new TypedValue();
                    TypedValue iconResId = new TypedValue();
                    getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableItemBackground, true);
                    getTheme().resolveAttribute(R.attr.textColorFontBlack, colorStr, true);
                    int colorInt = ContextCompat.getColor(this, colorStr.resourceId);
                    LinearLayout.LayoutParams correctItemParams = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Width 0 with weight 1 splits the row evenly, so three exams each get a
                    // third.
                    correctItemParams.weight = 1;
                    LinearLayout.LayoutParams parentItemParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    LinearLayout examLayout = (LinearLayout) findViewById(R.id.exam_layout);
                    // Cleared first so that a repeated 109 response does not duplicate items.
                    examLayout.removeAllViews();
                    for (int i = 0; i < examArray.length(); i++) {
                        // Vertical divider between exam entries
                        View view = new View(this);
                        view.setBackgroundColor(ContextCompat.getColor(this, typedValue.resourceId));
                        RelativeLayout relativeLayout = new RelativeLayout(this);
                        relativeLayout.setLayoutParams(correctItemParams);

                        LinearLayout itemLayout = new LinearLayout(this);
                        itemLayout.setLayoutParams(parentItemParams);
                        itemLayout.setBackgroundResource(selectableItemBackground.resourceId);
                        itemLayout.setClickable(true);
                        itemLayout.setOnClickListener(this);
                        itemLayout.setGravity(Gravity.CENTER);
                        String item = examArray.optString(i);
                        TextView exam = new TextView(this);
                        exam.setLayoutParams(itemParams);
                        exam.setText(item);
                        exam.setTextColor(colorInt);
                        exam.setGravity(Gravity.CENTER);

                        // The certification icon is the default; only the recruitment name
                        // switches it.
                        int submitIcon = R.attr.iconTeacherCertification;
                        if (item.equals(getString(R.string.teacher_certification))) {
                            submitIcon = R.attr.iconTeacherCertification;
                        } else if (item.equals(getString(R.string.teacher_recruitment))) {
                            submitIcon = R.attr.iconTeacherRecruitment;
                        }
                        getTheme().resolveAttribute(submitIcon, iconResId, true);
                        exam.setCompoundDrawablesWithIntrinsicBounds(iconResId.resourceId, 0, 0, 0);
                        exam.setCompoundDrawablePadding(AppUtils.getInstance().dpToPx(10.0F));

                        // Every item but the last gets the right-hand divider, so three exams
                        // yield two dividers.
                        if (i < examArray.length() - 1) {
                            relativeLayout.addView(view, layoutParams);
                        }
                        itemLayout.addView(exam);
                        // The tag carries the exam name to onClick's default branch, which sends
                        // it with request 110.
                        itemLayout.setTag(item);
                        relativeLayout.addView(itemLayout);

                        examLayout.addView(relativeLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 110:
                openCourseAdd(response);
                break;
            case 304:
                JSONArray array = response.optJSONArray("ads");
                if (array.length() == 0) {
                    // No ads: collapse the header to the action bar height
                    toolbarLayout.setTitleEnabled(false);
                    int actionBarHeight = 0;
                    TypedValue tv = new TypedValue();
                    // If actionBarSize does not resolve, the height stays 0.
                    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                    }
                    ViewGroup.LayoutParams layoutParams = adsLayout.getLayoutParams();
                    layoutParams.height = actionBarHeight;
                    adsLayout.setLayoutParams(layoutParams);
                    adsPager.setVisibility(View.GONE);
                    adsIndicator.setVisibility(View.GONE);
                    // Returns before the pager setup, so no auto-scroll is posted.
                    return;
                }
                adsAdapter = new AdsPagerAdapter(this, adsIndicator, array);
                adsAdapter.setAdClickListener(adsClickListener);
                adsAdapter.parseAds(array);
                adsPager.setAdapter(adsAdapter);
                adsAdapter.notifyDataSetChanged();

                // Start in the middle so the ads can be scrolled both ways
                adsPager.setCurrentItem(1073741823);
                // Pending posts are removed before scheduling, so a repeated 304 response leaves a
                // single scroll loop; the first scroll comes after 3000 ms.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(adsAutoScroll, 3000L);
                break;
            case 206:
                MobclickAgent.onEvent(this, "HotCourseToDetails");
                Intent intent = new Intent(this, CourseDetailsActivity.class);
                // The course_data object is passed as the JSON text that CourseDetailsActivity
                // parses; its result comes back under code 19.
                intent.putExtra("INTENT_COURSE_DETAILS", response.optJSONObject("course_data").toString());
                startActivityForResult(intent, 19);
                break;
            case 212:
                Intent together = new Intent(this, TogetherLessonActivity.class);
                together.putExtra("INTENT_TOGETHER_LESSON", response.toString());
                // COURSE_TYPE is the exam field of the first course's course_data.
                together.putExtra("COURSE_TYPE", response.optJSONArray("courses").optJSONObject(0).optJSONObject("course_data").optString("exam"));
                startActivity(together);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the list after any returning screen, whatever the request or result code.
        courseTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reload:
                loadCourseTypes();
                break;
            case R.id.side_text_title:
                try {
                    sendRequest(new JSONObject().put("token", UserSession.getInstance().getToken()), 212);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any other clicked view is an exam item built in the 109 handler, and its tag is
                // its exam name.
                courseType = (String) view.getTag();
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", UserSession.getInstance().getToken());
                    body.put("exam", courseType);
                    sendRequest(body, 110);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Built at construction, before onCreate registers it on the ad pager.
     */
    private OnPageChangeListener pageChangeListener = new CourseTypePageChangeListener(this);

}
