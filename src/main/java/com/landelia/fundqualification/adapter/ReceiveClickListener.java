/*
 * Handles a press on a reward task's receive button. Without network, it shows a toast. Otherwise
 * it logs a ReceiveDiamond event through MobclickAgent and stores the button's tagged position in
 * the adapter. It then sends request 201 with the token, task id and optional code, and the answer
 * goes to the adapter's response listener. The adapter's context must be a BaseActivity.
 */
package com.landelia.fundqualification.adapter;

import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.model.Achievement;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

final class ReceiveClickListener implements View.OnClickListener {

    private MissionRewardAdapter adapter;

    ReceiveClickListener(MissionRewardAdapter missionRewardAdapter) {
        adapter = missionRewardAdapter;
    }

    @Override
    public void onClick(View v) {
        if (!RequestManager.isNetworkAvailable()) {
            ((BaseActivity) adapter.context3).showNoNetworkToast();
        } else {
            MobclickAgent.onEvent(adapter.context3, "ReceiveDiamond");

            // The tag was set in getView; a view without an Integer tag would fail here.
            int position = (Integer) v.getTag();

            Log.v("Click Position", "" + position);

            adapter.clickedPosition = position;

            JSONObject data = new JSONObject();
            try {
                data.put("token", UserSession.getInstance().getToken());
                data.put("task_id", ((Achievement) adapter.items.get(position)).getId());
                // The code field is sent only when the task's code is non-empty.
                if (((Achievement) adapter.items.get(position)).getCode().length() != 0) {
                    data.put("code", ((Achievement) adapter.items.get(position)).getCode());
                }

                // request code 201: receive task rewards
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(201, data, adapter.responseListener, (BaseActivity) adapter.context3);
                ((BaseActivity) adapter.context3).showLoading(request);
                RequestManager.getInstance().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
