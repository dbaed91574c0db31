/*
 * Shows a paged ranking of users for one level within a chapter of a mission. requestRanking sends
 * request 17 for 80 users starting at a one-based position. A start of zero goes to
 * refreshListener, and any later start goes to loadMoreListener. showRankUsers appends the parsed
 * users and sends the handler message 2 after a full page or message 1 otherwise; errors also send
 * message 2. The user's own RankItem is filled from the session at creation.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.adapter.RankListAdapter;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.RankItem;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.OnLoadMoreListener;
import com.landelia.fundqualification.view.RankListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingListActivity extends BaseActivity implements OnLoadMoreListener {
    /**
     * Supplies the question count stamped on every ranking row.
     */
    LevelInfo level;
    private int missionId;
    private int chapterId;
    private int levelId;
    RankListView rankListView;
    RankListAdapter rankAdapter;
    List rankItems;
    RankItem myRank;
    private Response.Listener refreshListener = new RankingUserResponseListener(this);
    private Response.Listener loadMoreListener = new RankingDataResponseListener(this);
    Handler handler = new RankingStateHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initTitleBar();
        enableHomeUp();
        this.missionId = getIntent().getIntExtra("MISSION_ID", 0);
        this.chapterId = getIntent().getIntExtra("CHAPTER_ID", 0);
        this.levelId = getIntent().getIntExtra("LEVEL_ID", 0);
        // Looks up the level through mission, chapter and level ids; each id defaults to 0 when
        // absent from the intent.
        this.level = UserSession.getInstance().findPosition(this.missionId).findChapter(this.chapterId).findLevel(this.levelId);
        this.rankListView = (RankListView) findViewById(R.id.pass_ranking_listview);
        this.rankItems = new ArrayList();
        this.rankAdapter = new RankListAdapter(this);
        this.rankAdapter.setItems(this.rankItems);
        this.rankListView.setAdapter(this.rankAdapter);
        this.rankListView.setRefreshEnabled(true);
        this.rankListView.setLoadMoreEnabled(true);
        this.rankListView.setFooterDividersEnabled(false);
        this.rankListView.setOnLoadMoreListener(this);
        // The header and footer are both inflated from the row layout.
        this.rankListView.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_ranking_list, this.rankListView, false));
        this.rankListView.setFooterView(LayoutInflater.from(this).inflate(R.layout.item_ranking_list, this.rankListView, false));
        this.myRank = new RankItem();
        UserSession user = UserSession.getInstance();
        this.myRank.setPhotoUrl(user.getPhotoUrl());
        this.myRank.setUid(user.getId());
        this.myRank.setUsername(user.getUsername());
        // The first load starts at 0 and shows the loading indicator; later refreshes and page
        // loads do not.
        requestRanking(0, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void refreshRanking() {
        // A refresh starts again at position 0, so its reply goes to refreshListener.
        requestRanking(0, false);
    }

    @Override
    public final void loadMoreRanking() {
        // The next page starts after the rows already held. For example, with 80 rows, from is
        // sent as 81.
        requestRanking(this.rankItems.size(), false);
    }

    private void requestRanking(int pageFrom, boolean progress) {
        CodedJsonObjectRequest jsonObjectRequest = null;
        JSONObject request = new JSONObject();
        try {
            request.put("token", UserSession.getInstance().getToken());
            request.put("map_id", this.missionId);
            request.put("chapter_id", this.chapterId);
            request.put("level_id", this.levelId);
            // The server position is one-based: pageFrom 0 is sent as 1.
            request.put("from", pageFrom + 1);
            request.put("count", 80);
            // The listener is picked by pageFrom: 0 goes to refreshListener and any other start to
            // loadMoreListener.
            jsonObjectRequest = new CodedJsonObjectRequest(Request.Method.POST, 17, request, pageFrom == 0 ? this.refreshListener : this.loadMoreListener, this);
            RequestManager.getInstance().add(jsonObjectRequest);
            if (progress) {
                // The loading indicator is tied to this request.
                showLoading(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends rows without clearing the list. If rank_users is absent, array is null, the loop
     * throws, the trace is printed, and message 1 is still sent from finally.
     */
    static void showRankUsers(RankingListActivity activity, JSONObject response) {
        JSONArray array = null;
        try {
            array = response.optJSONArray("rank_users");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                RankItem item = new RankItem(object);
                // Every row gets the level's question count as its total.
                item.setTotalCount(activity.level.getQuestions());
                activity.rankItems.add(item);
            }
            activity.rankAdapter.setItems(activity.rankItems);
            activity.rankAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // a full page means more users may follow
            if (array != null && array.length() >= 80) {
                activity.handler.sendEmptyMessage(2);
            } else {
                activity.handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // Sends the same message as a full page after the base error handling.
        this.handler.sendEmptyMessage(2);
    }
}
