/*
 * Shows the missions that have favorited questions and opens the explanation screen for the one
 * the user taps. loadFavorites fills the list: when online it posts request code 20, and when
 * offline it reads favorite missions from the local database and prunes them. A tap uses the
 * locally stored questions when they are complete, or when offline and some exist; otherwise it
 * posts request code 21, and the response is stored before the explanation screen opens. The
 * tapped list position doubles as the activity request code, so onActivityResult can update or
 * drop that row. The missions, mapId and selectedPosition fields carry state from a tap into the
 * response and result handlers.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.FavoriteListAdapter;
import com.landelia.fundqualification.model.MapSummary;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FavoriteListAdapter adapter;
    /**
     * Raw list of MapSummary, null until loadFavorites or a code 20 response fills it; the adapter
     * receives this same list, so a removal here shows up after notifyDataSetChanged.
     */
    private List missions;
    /**
     * Set on each tap, then written into every saved question record when a code 21 response
     * arrives.
     */
    private int mapId;
    /**
     * Remembered on tap so that the asynchronous code 21 response knows which row to open and pass
     * as request code.
     */
    private int selectedPosition;

    /**
     * Posts code 21 with the token and map id; the reply reaches handleFavoriteQuestions through
     * handleResponse. If building the request throws, nothing is sent and no loading indicator
     * appears.
     */
    private void requestFavoriteQuestions(MapSummary map) {
        JSONObject o = new JSONObject();
        try {
            o.put("token", UserSession.getInstance().getToken());
            o.put("map_id", map.getMapId());
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    Request.Method.POST, 21, o, this, this);
            showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each returned favorite into a QuestionAnswer and, in parallel, into an {id, map_id}
     * record. The records go to the database and the answers go to saveCourses before the
     * explanation screen opens.
     */
    private void handleFavoriteQuestions(JSONObject response) {
        JSONArray array = response.optJSONArray("favorites");
        JSONArray jaFav = new JSONArray();
        List questions = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject fav = array.optJSONObject(i);
            QuestionAnswer answer = new QuestionAnswer();
            answer.loadAnswer(fav);
            questions.add(answer);

            JSONObject jFav = new JSONObject();
            try {
                jFav.put("id", answer.getQuestionId());
                // Uses the mapId from the last tap, not from the response, so a tap must precede
                // every code 21 response.
                jFav.put("map_id", mapId);
                jaFav.put(jFav);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MissionDatabase.getInstance().saveFavoriteQuestions(jaFav);
        AppUtils.getInstance().saveCourses(questions);

        Intent i = new Intent(FavoritesListActivity.this, MistakeExplainActivity.class);
        i.putExtra("MISSION_ID", ((MapSummary) missions.get(selectedPosition)).getMapId());
        i.putExtra("FROM_TYPE", 1);
        // The row position is the request code, matching the local path in onItemClick, so
        // onActivityResult can find the row.
        startActivityForResult(i, selectedPosition);
    }

    private void loadFavorites() {
        if (RequestManager.isNetworkAvailable()) {
            JSONObject o = new JSONObject();
            try {
                o.put("token", UserSession.getInstance().getToken());
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                        Request.Method.POST, 20, o, this, this);
                // The list request is the only one here that has both cache flags set.
                request.setShouldCache(true);
                request.setShouldUseCache(true);
                showLoading(request);
                RequestManager.getInstance().add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            MissionDatabase.getInstance();
            missions = MissionDatabase.loadFavoriteMissions();
            // Offline data is pruned and its counts corrected before display; the online list is
            // shown as received.
            removeEmptyMissions();
            adapter.setItems(missions);
            adapter.notifyDataSetChanged();
        }
    }

    // 移除没有收藏试题的任务
    private void removeEmptyMissions() {
        // The loop runs backwards so that a removal only shifts indices already visited; removing
        // index 3 of 5 leaves indices 0 to 2 in place.
        for (int i = missions.size() - 1; i >= 0; i--) {
            MapSummary map = (MapSummary) missions.get(i);
            List qs = MissionDatabase.getInstance().loadFavoriteQuestions(map.getMapId(), map.getCount());
            int realCount = qs.size();
            if (realCount == 0) {
                missions.remove(i);
            } else {
                // The count becomes the number actually stored, so onItemClick's equality test
                // passes for this row.
                map.setCount(realCount);
            }
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        int code = request.getCode();
        switch (code) {
            case 20:            // 获取收藏列表
                // The code 20 response replaces the list wholesale and gives the new list to the
                // adapter.
                missions = new ArrayList();
                JSONArray array = response.optJSONArray("favorites");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject fav = array.optJSONObject(i);
                    MapSummary map = new MapSummary(fav);
                    missions.add(map);
                }
                adapter.setItems(missions);
                adapter.notifyDataSetChanged();
                break;
            case 21:            // 获得收藏试题详情
                handleFavoriteQuestions(response);
                break;
        }
        // Base handling runs after the screen-specific handling for every code.
        super.handleResponse(request, response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is the list position passed to startActivityForResult, and resultCode is not
        // checked. A positive FAVORITE_NUMBER sets the row's count, while 0 or an absent extra
        // removes the row; an out-of-range position is caught and only logged.
        try {
            if (data != null) {
                int favoriteNumber = data.getIntExtra("FAVORITE_NUMBER", 0);
                if (favoriteNumber > 0) {
                    ((MapSummary) missions.get(requestCode)).setCount(favoriteNumber);
                } else {
                    missions.remove(requestCode);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_list);
        initTitleBar();
        enableHomeUp();
        listView = (ListView) findViewById(R.id.favorites_listview);
        adapter = new FavoriteListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFavorites();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (missions == null || position >= missions.size()) return;
        // 友盟统计点击收藏页面
        MobclickAgent.onEvent(FavoritesListActivity.this, "FavoritesListToExplain");
        // Set before either branch so that the code 21 response or the activity result can refer
        // to this row.
        selectedPosition = position;
        try {
            mapId = ((MapSummary) missions.get(position)).getMapId();
            int count = ((MapSummary) missions.get(position)).getCount();
            List questions = MissionDatabase.getInstance().loadFavoriteQuestions(mapId, count);
            // Example: a mission count of 5 with 5 stored opens locally; 3 stored opens locally
            // only when offline; 3 stored while online, or 0 stored, falls through to the network
            // request.
            if ((!RequestManager.isNetworkAvailable() && questions.size() > 0) ||
                    questions.size() == ((MapSummary) missions.get(position)).getCount()) {
                AppUtils.getInstance().setCourses(questions);
                Intent i = new Intent(FavoritesListActivity.this, MistakeExplainActivity.class);
                i.putExtra("MISSION_ID", mapId);
                i.putExtra("FROM_TYPE", 1);
                startActivityForResult(i, position);
            } else {
                requestFavoriteQuestions((MapSummary) missions.get(position));
            }
        } catch (Exception e) {
            // Any failure during the local lookup falls back to the network request for the same
            // row.
            requestFavoriteQuestions((MapSummary) missions.get(position));
        }
    }

    @Override
    public void onResponse(Request request, Object response) {
        // Every reply is cast to JSONObject and dispatched by its request code.
        handleResponse(request, (JSONObject) response);
    }
}
