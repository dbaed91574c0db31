/*
 * Handles a tap on a group row's practice button. It reads the group index from the view tag,
 * records it as the adapter's selected group and collects every question id of that group's
 * MapInfo into a JSON array. Online, it posts the token, the map id and the ids as knowledge_ids,
 * and the adapter's shared listener handles the reply. Offline, it loads those mistake questions
 * from the local database and starts practice.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.ErrorLibraryActivity;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.model.MapInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题列表分组点击事件监听器
 */
final class GroupPracticeClickListener implements View.OnClickListener {

    private ErrorExpandableAdapter adapter;

    GroupPracticeClickListener(ErrorExpandableAdapter expandableAdapter) {
        this.adapter = expandableAdapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.selectedGroup = ((Integer) v.getTag()).intValue();
        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // The question list is read as Integers; a group with no questions sends an empty
            // array.
            for (Integer id : (List<Integer>) ((MapInfo) this.adapter.groups.get(this.adapter.selectedGroup)).getQuestions()) {
                array.put(id.intValue());
            }
            if (RequestManager.isNetworkAvailable()) {
                param.put("token", UserSession.getInstance().getToken());
                param.put("map_id", this.adapter.mapId);
                param.put("knowledge_ids", array);
                // The request code and field names are the same as in the child listener, so both
                // replies go through the same listener.
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST, 15, param, this.adapter.listener, (Response.ErrorListener) this.adapter.context);
                ((BaseActivity) this.adapter.context).showLoading(request);
                RequestManager.getInstance().add(request);
                // Returning here keeps the offline path below from also running.
                return;
            }
            ((BaseActivity) this.adapter.context).showLoading(null);
            ((ErrorLibraryActivity) this.adapter.context).startPractice(MissionDatabase.getInstance().loadMistakeQuestions(this.adapter.mapId, array));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
