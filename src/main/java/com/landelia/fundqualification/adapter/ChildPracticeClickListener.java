/*
 * Handles a tap on a child row's practice button in the mistake list. It reads the group and child
 * indexes stored as view tags, records them on the adapter, and takes the single knowledge id of
 * that child's MapInfo. Online, it posts a request carrying the user token, map id and that id,
 * and the adapter's shared response listener handles the reply. Offline, it loads the matching
 * mistake questions from the local database and starts practice directly.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.ErrorLibraryActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.model.MapInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题列表子项点击事件监听器
 */
final class ChildPracticeClickListener implements View.OnClickListener {

    private ErrorExpandableAdapter adapter;

    ChildPracticeClickListener(ErrorExpandableAdapter expandableAdapter) {
        this.adapter = expandableAdapter;
    }

    @Override
    public final void onClick(View v) {
        // Both indexes come from the keyed tags set in getChildView; they are kept on the adapter
        // so later code can tell which child was picked.
        this.adapter.selectedChildGroup = ((Integer) v.getTag(R.id.tag_group)).intValue();
        this.adapter.selectedChild = ((Integer) v.getTag(R.id.tag_child)).intValue();
        JSONObject param = new JSONObject();
        JSONArray questionIds = new JSONArray();
        try {
            questionIds.put(((MapInfo) ((List) this.adapter.children.get(this.adapter.selectedChildGroup)).get(this.adapter.selectedChild)).getKnowledgeId());
            if (RequestManager.isNetworkAvailable()) {
                param.put("token", UserSession.getInstance().getToken());
                param.put("map_id", this.adapter.mapId);
                param.put("knowledge_ids", questionIds);
                // The host context must be a BaseActivity, an ErrorLibraryActivity and a
                // Response.ErrorListener, since it is cast to each; a wrong type ends in the catch
                // below.
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST, 15, param, this.adapter.listener, (Response.ErrorListener) this.adapter.context);
                ((BaseActivity) this.adapter.context).showLoading(request);
                RequestManager.getInstance().add(request);
                // Returning here keeps the offline path below from also running.
                return;
            }
            ((BaseActivity) this.adapter.context).showLoading(null);
            ((ErrorLibraryActivity) this.adapter.context).startPractice(MissionDatabase.getInstance().loadMistakeQuestions(this.adapter.mapId, questionIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
