/*
 * Shows the user's missions in a pull-to-refresh RecyclerView, with an optional ad banner as list
 * header and a list of exam titles for filtering. onCreateView builds the views and fills titles
 * and the adapter from UserSession positions. It then either shows local data or requests the list
 * from the server (code 5), and it always requests the banner (code 304) from cache. Replies reach
 * handleResponse through onResponse and errors reach onErrorResponse; both switch on the request
 * code. UserSession positions and MissionDatabase are shared state, and a server list replaces
 * them only when no pending local progress would be lost.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.MissionMapActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.MyMissionListAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.view.AdImageView;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MissionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    /**
     * Package-private because TitleSelectListener calls filterMissions on it.
     */
    MyMissionListAdapter adapter;

    /**
     * Holds the home title first, then each distinct exam name; TitleSelectListener reads it by
     * the same index that titleAdapter shows.
     */
    List          titles;
    ScreeningAdapter titleAdapter;
    /**
     * Set true only once a banner ad has been bound; MissionScrollListener starts adding up scroll
     * deltas from then on.
     */
    boolean      adLoaded;
    // Private members
    private List             missions;
    private BaseRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View           rootView;
    private TypedValue     openIconValue;
    private TypedValue     closeIconValue;
    private View           adContainer;
    private AdImageView    adImage;
    private View           headerView;
    private AdClickCallback adClickListener  // 处理Banner中的广告点击事件
    = new AdClickListener(this);
    private RecyclerView.OnScrollListener scrollListener // 处理卡片滚动事件
    = new MissionScrollListener(this);

    public MissionListFragment() {
        // 创建标题选择监听器，当前未被引用
        new TitleSelectListener(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MissionListFragment.
     */
    public static MissionListFragment newInstance() {
        MissionListFragment fragment = new MissionListFragment();
        return fragment;
    }

    /**
     * 更新本地数据库
     * 更新任务列表
     * 隐藏引导界面
     *
     * @param data 服务器返回的任务列表
     */
    private void updateMissions(List data) {
        // The in-memory positions and the database mission tables are both cleared before the
        // server list is added, so missions the server no longer returns do not linger.
        UserSession.getInstance().getPositions().clear();
        MissionDatabase.getInstance().clearMissionTables();
        for (ExamInfo mission : (List<ExamInfo>) data) {
            UserSession.getInstance().addPosition(mission, false);
        }
        // Saved once after the loop rather than per mission.
        UserSession.getInstance().savePositions();
        adapter.notifyDataSetChanged();
        // Titles are rebuilt from the new positions, which can also change which title is
        // selected.
        refreshTitles();
        // hideGuideView
        hideGuideView();
    }

    /**
     * 请求地图横幅广告
     *
     * @param cache 为true时使用缓存，且不处理错误回调
     */
    private void loadBanner(boolean cache) {
        try {
            JSONObject parameter = new JSONObject();
            parameter.put("target", "map_banner");
            parameter.put("token", UserSession.getInstance().getToken());
            // With cache true the error listener is null, so a failed cached load never reaches
            // onErrorResponse.
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(304, parameter, this, cache ? null : this);
            request.setBackgroundRequest(true);
            // Responses are always written to cache, and reading from cache is forced for
            // cache=true or when offline; loadBanner(false) without a network still reads the
            // stored banner.
            request.setShouldCache(true);
            if (cache || !RequestManager.isNetworkAvailable()) {
                request.setShouldUseCache(true);
            }
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: positions with exams A, A, B give [home, A, B], size 3, so position 0 is selected.
     * If every position has exam A, the result is [home, A], size 2, so the single exam at
     * position 1 is preselected. With no positions, titles stays empty and titleAdapter keeps its
     * previous items.
     */
    private void refreshTitles() {
        // onCreateView relies on this assignment, because it is what sets missions before the
        // adapter is built.
        missions = UserSession.getInstance().getPositions();
        titles.clear();
        if (missions != null && missions.size() > 0) {
            titles.add(getString(R.string.title_activity_home));
            for (ExamInfo mission : (List<ExamInfo>) missions) {
                if (!titles.contains(mission.getExam())) {
                    titles.add(mission.getExam());
                }
            }
            if (titles.size() == 2) {
                if (titleAdapter != null) {
                    titleAdapter.setSelectedPosition(1);
                }
            } else {
                if (titleAdapter != null) {
                    titleAdapter.setSelectedPosition(0);
                }
            }
            if (titleAdapter != null) {
                titleAdapter.setItems(titles);
                titleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 向服务器请求任务列表数据
     *
     * @param indicator 是否显示刷新进度条
     */
    final void loadMissions(boolean indicator) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("token", UserSession.getInstance().getToken());
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(5, parameters, this, this);
            if (indicator)
                showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏引导界面，让用户看到列表；没有任务时显示引导界面（添加任务）
     */
    private void hideGuideView() {
        rootView.findViewById(R.id.guide_view).setVisibility(UserSession.getInstance().getPositions().size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理RecyclerView item的点击事件，打开{@link MissionMapActivity},
     * 并将任务ID传递给这个Activity
     *
     * @param itemView 被点击的条目视图
     */
    @Override
    public final void onItemClick(View itemView) {
        // The tag holds the row's ViewHolder. The position goes through toDataPosition before
        // indexing getItems(), because the adapter can carry the banner header set in the 304
        // branch.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) itemView.getTag();
        int position = holder.getAdapterPosition();
        position = adapter.toDataPosition(position);
        ExamInfo mission = (ExamInfo) adapter.getItems().get(position);
        if (mission != null) {
            Intent detailsIntent = new Intent(getActivity(), MissionMapActivity.class);
            detailsIntent.putExtra("MISSION_ID", mission.getId());
            startActivity(detailsIntent);
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        // Code 5 is the mission list and code 304 is the map banner, matching loadMissions and
        // loadBanner.
        switch (request.getCode()) {
            case 5: {
                // The swipe spinner is stopped before any checks, so it stops even if the view is
                // gone or the data is rejected.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // A reply that arrives while the views are not set up is ignored apart from
                // stopping the spinner.
                if (recyclerView != null && rootView != null) {
                    rootView.findViewById(R.id.empty_view_fail).setVisibility(View.GONE);

                    if (null != response) {
                        // Crystals are updated only when the key is present and not null.
                        if (!response.isNull("crystals")) {
                            UserSession.getInstance().setCrystals(response.optInt("crystals"));
                        }
                        List  data    = new ArrayList();
                        JSONArray    maps  = response.optJSONArray("maps");
                        HashMap unlock = new HashMap();
                        for (int i = 0; i < maps.length(); ++i) {
                            try {
                                JSONObject jsMap = maps.getJSONObject(i);
                                int        type  = jsMap.optInt("type");
                                // Only maps with type 2 or less become missions. Each kept
                                // mission's id maps to its current level in unlock. An entry that
                                // fails to parse is skipped without dropping the rest.
                                if (type <= 2) {
                                    ExamInfo mission = new ExamInfo(jsMap);
                                    data.add(mission);
                                    unlock.put(mission.getId(), mission.getCurrentLevel());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        missions = UserSession.getInstance().getPositions();

                        // The server list is applied unless local positions exist and submissions
                        // are pending. In that case every local mission must appear in unlock with
                        // a level no higher than the server's. Example: local mission 7 at level 4
                        // against a server level of 3, or a local mission missing from the server,
                        // leaves the local list untouched so unsent progress is kept.
                        boolean updatable = true;

                        // 有本地任务，执行额外检查
                        // Check local missions first
                        if (!missions.isEmpty()) {
                            // 当前有待上传的进度，对比本地与服务器的进度
                            if (MissionDatabase.getInstance().countRows("TABLE_PENDING_SUBMIT") > 0) {
                                // 对比两个列表，本地进度均不超过服务器进度时允许更新
                                for (ExamInfo mission : (List<ExamInfo>) missions) {
                                    if (!unlock.containsKey(mission.getId()) || mission.getCurrentLevel() > (int) unlock.get(mission.getId())) {
                                        updatable = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (updatable) {
                            updateMissions(data);
                        }
                    }

                    if (!AppUtils.getInstance().getBooleanSetting("NEW_TO_HOME", true)) {
                        UserSession.getInstance().getPositions().size();
                    }
                }
                break;
            }
            case 304: {
                // Only the first ad is used, and an empty array leaves the header as it was.
                JSONArray ads = response.optJSONArray("ads");
                if (ads.length() > 0) {
                    JSONObject ad = ads.optJSONObject(0);
                    int        id = ad.optInt("id");
                    headerView.findViewById(R.id.ad_delete).setVisibility(View.VISIBLE);
                    adImage.bindAd(ad);
                    ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                    // The banner is a quarter as tall as it is wide: on a screen whose smaller
                    // side is 1080 the container becomes 1080 by 270.
                    params.height = (int) (AppUtils.getInstance().getScreenMin() / 4);
                    params.width = AppUtils.getInstance().getScreenMin();
                    adContainer.setLayoutParams(params);
                    adImage.setListener(adClickListener);
                    headerView.setVisibility(View.VISIBLE);
                    // The header is attached to the adapter only now, so the list has no header
                    // row until an ad exists.
                    adapter.setHeaderView(headerView);
                    adapter.notifyDataSetChanged();
                    // Turns on scroll tracking in MissionScrollListener.
                    adLoaded = true;
                }
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_mission, container, false);

        // 添加刷新列表的下拉刷新功能
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        refreshLayout.setColorSchemeResources(R.color.theme_green);
        refreshLayout.setOnRefreshListener(this);

        //Setup titles
        titles = new ArrayList();
        titleAdapter = new ScreeningAdapter(getContext());

        //Setup headerView
        headerView = inflater.inflate(R.layout.header_my_mission, null);
        adImage = (AdImageView) headerView.findViewById(R.id.ad_image);
        adContainer = headerView.findViewById(R.id.layout_ads);

        //Setup open and close icons
        closeIconValue = new TypedValue();
        openIconValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose, closeIconValue, true);
        getActivity().getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, openIconValue, true);

        // Initialize data
        {
            // Must run before the adapter is created, since it is what assigns missions.
            refreshTitles();
        }

        // Setup mission list adapter
        adapter = new MyMissionListAdapter(getActivity());
        adapter.setMissions(missions);
        adapter.setItems(missions);

        // Setup mission list view
        recyclerView = (BaseRecyclerView) rootView.findViewById(R.id.mission_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(this);

        // Load missions from server when no local data is available
        if (!missions.isEmpty() && MissionDatabase.getInstance().countLevels() != 0) {
            adapter.notifyDataSetChanged();
        } else {
            loadMissions(true);
        }

        rootView.findViewById(R.id.empty_view_fail).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_reload).setOnClickListener(new ReloadClickListener(this));

        // The banner is first read from cache; the 304 error path is what sends loadBanner(false).
        loadBanner(true);

        return rootView;
    }

    @Override
    public final void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 5: {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (recyclerView != null && rootView != null) {
                    // On failure the list falls back to the locally stored positions.
                    adapter.setItems(UserSession.getInstance().getPositions());
                    rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    // The failure view with its reload button shows only when no local mission is listed.
                    rootView.findViewById(R.id.empty_view_fail).setVisibility(
                            adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 304: {
                // Requests the banner again with cache false, which still reads the cache when
                // there is no network.
                loadBanner(false);
                break;
            }
        }
    }


    @Override
    public final void onRefresh() {
        // No progress indicator, because the swipe layout is already showing its own.
        loadMissions(false);
    }

    @Override
    public final void onResponse(Request request, Object response) {
        // The response is cast to JSONObject, so every request that uses this fragment as listener
        // must return a JSON object.
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each time the fragment starts, the guide view, list rows and titles are brought back in
        // line with UserSession positions; the null check skips this if the adapter has not been
        // built yet.
        hideGuideView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            refreshTitles();
        }
    }
}
