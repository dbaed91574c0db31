/*
 * Lists mission types from a cached request (code 305) under a banner of ads (code 304), and opens
 * follow-up screens from taps. Tapping a type's text sends request 6 with that text as the exam
 * name; its reply is stored as the favorite list in AppUtils before MissionAddActivity starts.
 * Tapping a list row opens MissionDetailsActivity for that mission. With more than one ad, the
 * handler runs the auto-scroll task 3000 ms after load and again after each resume, and is cleared
 * on pause. A failed ad request is retried once through the cache by loadAds(true).
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.AdsPagerAdapter;
import com.landelia.fundqualification.adapter.MissionListAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.AdsPageControlView;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionTypeActivity extends BaseActivity implements
        View.OnClickListener, OnItemClickListener {
    private BaseRecyclerView missionTypeList;
    private MissionListAdapter adapter;
    /**
     * Shared with the adapter, which receives this same list in onCreate and again after each 305
     * reply.
     */
    private ArrayList missions;
    private String extraUrl;
    private String examName;
    ViewPager adsPager;
    AdsPageControlView adsIndicator;
    private AdsPagerAdapter adsAdapter;
    Handler handler;
    private AutoScrollRunnable2 autoScrollTask;
    private CollapsingToolbarLayout toolbarLayout;
    private RelativeLayout adsLayout;
    /**
     * Set only when more than one ad arrives; onPause and onResume act on the handler only when it
     * is true.
     */
    private boolean autoScrolling;
    private AdClickCallback adClickListener = new MissionTypeAdClickListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new MissionTypePageListener(this);

    private void handleMissionList(JSONObject response) {
        try {
            // examName was set by the tapped text in onClick before request 6 was sent; it picks
            // which analytics event fires.
            if (examName.equals(getString(R.string.teacher_certification)))
                MobclickAgent.onEvent(this, "ClickMissionCertification");
            else if (examName.equals(getString(R.string.teacher_recruitment)))
                MobclickAgent.onEvent(this, "ClickMissionRecruitment");
            else if (examName.equals(getString(R.string.teacher_special)))
                MobclickAgent.onEvent(this, "ClickMissionSpecial");

            extraUrl = response.optString("extra_url");
            JSONArray _missions = response.optJSONArray("maps");
            ArrayList<ExamInfo> favoriteList = new ArrayList<>();
            for (int i = 0; i < _missions.length(); ++i) {
                JSONObject mission = _missions.optJSONObject(i);
                favoriteList.add(new ExamInfo(mission));
            }
            // The parsed maps are stored in AppUtils, and the add screen receives the extra URL
            // and exam name as extras.
            AppUtils.getInstance().setFavoriteList(favoriteList);
            Intent intent = new Intent();
            intent.setClass(this, MissionAddActivity.class);
            intent.putExtra("INTENT_EXTRA_URL", extraUrl);
            intent.putExtra("INTENT_ADD_MISSION_TYPE", examName);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取广告数据
    private void loadAds(boolean offline) {
        // With offline set, the request is marked to use the cache, and the last listener argument
        // is null instead of this.
        try {
            JSONObject param = new JSONObject();
            param.put("target", "map");
            param.put("token", UserSession.getInstance().getToken());
            CodedJsonObjectRequest adsRequest = new CodedJsonObjectRequest(304,
                    param, this, offline ? null : this);
            adsRequest.setBackgroundRequest(true);
            // Caching is always requested so a later offline call has a stored reply to read.
            adsRequest.setShouldCache(true);
            if (offline || !RequestManager.isNetworkAvailable())
                adsRequest.setShouldUseCache(true);
            RequestManager.getInstance().add(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMissionTypes() {
        try {
            JSONObject params = new JSONObject();
            params.put("token", UserSession.getInstance().getToken());
            sendCachedRequest(params, 305, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onItemClick(View view) {
        MobclickAgent.onEvent(this, "HotMissionToDetails");
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
        int pos = holder.getAdapterPosition();
        Intent intent = new Intent(this, MissionDetailsActivity.class);
        intent.putExtra("MISSION_DETAILS", ((ExamInfo) adapter.getItemAt(pos)).toJsonString());
        startActivityForResult(intent, pos);
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 304:
                JSONArray arrays = response.optJSONArray("ads");
                // With no ads, the header shrinks to the theme's action bar height (0 if the
                // attribute is missing), and the pager and indicator are hidden.
                if (arrays.length() == 0) {
                    toolbarLayout.setTitleEnabled(false);
                    int titleHeight = 0;
                    TypedValue tv = new TypedValue();
                    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        titleHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                                .getDisplayMetrics());
                    }

                    ViewGroup.LayoutParams params = adsLayout.getLayoutParams();
                    params.height = titleHeight;
                    adsLayout.setLayoutParams(params);
                    adsPager.setVisibility(View.GONE);
                    adsIndicator.setVisibility(View.GONE);
                    return;
                }

                adsAdapter = new AdsPagerAdapter(this, adsIndicator, arrays);
                adsAdapter.setAdClickListener(adClickListener);
                adsAdapter.parseAds(arrays);
                adsPager.setAdapter(adsAdapter);
                adsAdapter.notifyDataSetChanged();
                adsPager.setCurrentItem(0);

                adsIndicator.setVisibility(View.GONE);
                // A single ad shows no indicator and does not auto-scroll.
                if (arrays.length() > 1) {
                    adsIndicator.setVisibility(View.VISIBLE);
                    // Starts from the middle index Integer.MAX_VALUE / 2 = 1073741823.
                    adsPager.setCurrentItem(Integer.MAX_VALUE / 2);
                    // Clearing pending callbacks first keeps only one auto-scroll post queued.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(autoScrollTask, 3000L);
                    autoScrolling = true;
                }

                break;

            case 305:
                try {
                    JSONArray maps = response.optJSONArray("maps");
                    // The list is cleared before refilling. If parsing fails midway, the entries
                    // added so far are still handed to the adapter.
                    missions.clear();
                    for (int i = 0; i < maps.length(); ++i) {
                        JSONObject mission = maps.optJSONObject(i);
                        // Each 305 response replaces the contents of missions.
                        missions.add(new ExamInfo(mission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.setItems(missions);
                adapter.notifyDataSetChanged();
                break;
            case 6:
                handleMissionList(response);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the list after the details screen returns, whatever the request or result
        // code.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reload:
                loadMissionTypes();
                break;

            default:
                // Every view other than the reload button is treated as a TextView whose text is
                // the exam name.
                examName = ((TextView) v).getText().toString();
                try {
                    JSONObject param = new JSONObject();
                    param.put("token", UserSession.getInstance().getToken());
                    param.put("exam", examName);
                    sendRequest(param, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        setContentView(R.layout.activity_mission_type);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitleEnabled(true);
        initTitleBar();

        enableHomeUp();

        autoScrollTask = new AutoScrollRunnable2(this, this);
        adsPager = (ViewPager) findViewById(R.id.ads);
        adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
        ViewGroup.LayoutParams params = adsLayout.getLayoutParams();
        // The banner height is half of AppUtils.getScreenMin(), e.g. 1080 gives 540.
        params.height = AppUtils.getInstance().getScreenMin() / 2;
        adsLayout.setLayoutParams(params);

        params = adsPager.getLayoutParams();
        params.height = AppUtils.getInstance().getScreenMin() / 2;
        adsPager.setLayoutParams(params);
        adsIndicator = (AdsPageControlView) findViewById(R.id.indicator);
        adsPager.addOnPageChangeListener(pageChangeListener);

        adapter = new MissionListAdapter(this);
        missions = new ArrayList();
        missionTypeList = (BaseRecyclerView) findViewById(R.id.mission_types);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        missionTypeList.setLayoutManager(layoutManager);
        adapter.setItems(missions);
        adapter.setOnItemClickListener(this);
        missionTypeList.setAdapter(adapter);

        loadMissionTypes();
        loadAds(false);
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 305:
                // The failure empty view is shown; the reload button in onClick sends 305 again.
                missionTypeList.setEmptyView(findViewById(R.id.empty_view_fail));
                break;

            case 304:
                // Retries the ads from the cache with offline set, so that request does not
                // register this activity for another retry.
                loadAds(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) clears every pending post on the handler, stopping
        // auto-scroll while paused.
        if (autoScrolling)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts auto-scroll with a fresh 3000 ms delay after clearing any leftover post.
        if (autoScrolling) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScrollTask, 3000L);
        }
    }
}
