/*
 * Wraps a live-session JSON object with typed getters, and keeps a state and a level in separate
 * fields that are never written back into the JSON.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class LiveSession implements Serializable {
    private int state;
    private int level;
    private JSONObject data;

    public LiveSession() {
    }

    /**
     * A null argument is replaced by an empty object, so the getters then fall back to 0 or empty
     * strings.
     */
    public LiveSession(JSONObject data) {
        if (data != null)
            this.data = data;
        else
            this.data = new JSONObject();
    }

    public final JSONObject getData() {
        return data;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * optInt yields 0 when the id key is missing or not numeric.
     */
    public final int getId() {
        return data.optInt("id");
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final String getClientCode() {
        return data.optString("client_code");
    }

    public final String getWebCode() {
        String webCode = "";
        if (data.has("web_code"))
            webCode = data.optString("web_code");
        return webCode;
    }

    public final int getState() {
        return state;
    }

    public final int getLevel() {
        return level;
    }

    public final String getLiveId() {
        return data.optString("live_id");
    }
}
