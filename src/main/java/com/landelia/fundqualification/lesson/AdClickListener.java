/*
 * Handles a tap on a banner ad. It queues a background request with code 116 carrying the session
 * token and the ad's image id, then opens WebViewActivity on the ad's link. The owning
 * MissionListFragment receives the request's callbacks and launches the activity.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;

import com.landelia.fundqualification.WebViewActivity;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.AdImageView;
import com.landelia.fundqualification.view.AdClickCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AdClickListener implements AdClickCallback {

    private MissionListFragment owner;

    AdClickListener(MissionListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onAdClick(AdImageView view) {
        Intent intent = new Intent(owner.getActivity(), WebViewActivity.class);

        int id = view.getImageId();
        JSONObject parameter = new JSONObject();
        // If building the JSON fails, no report is sent, but the web page still opens, because the
        // intent steps come after both catch blocks.
        try {
            parameter.put("token", UserSession.getInstance().getToken());
            parameter.put("ad_id", id);
            try {
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(116, parameter, owner, owner);
                request.setBackgroundRequest(true);
                request.setRetryCount(5);
                RequestManager.getInstance().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("URL", view.getLink());
        intent.putExtra("INTENT_NOTICE_DETAIL", true);
        owner.startActivity(intent);
    }
}
