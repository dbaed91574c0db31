/*
 * Whatever button is pressed, sends the session token and the map id, fixed when the listener was
 * built, through the router activity as request code 8. A failure while building or sending the
 * request is only logged.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

final class MapRequestClickListener implements DialogInterface.OnClickListener {

    private ContentRouterActivity requester;
    private int mapId;

    MapRequestClickListener(ContentRouterActivity requester, int mapId) {
        this.requester = requester;
        this.mapId = mapId;
    }

    @Override
    public void onClick(DialogInterface sender, int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", UserSession.getInstance().getToken());
            json.put("map_id", mapId);
            requester.sendRequest(json, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
