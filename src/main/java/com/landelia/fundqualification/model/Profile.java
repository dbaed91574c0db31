/*
 * Read-only view over a profile JSON object; each getter returns the named string field, or an
 * empty string when it is absent.
 */
package com.landelia.fundqualification.model;

import org.json.JSONObject;

public final class Profile {
    private JSONObject data;

    public Profile(JSONObject json) {
        data = json;
    }

    public final String getPhotoUrl() {
        return data.optString("photo_url");
    }

    public final String getDesc() {
        return data.optString("desc");
    }

    public final String getName() {
        return data.optString("name");
    }
}
