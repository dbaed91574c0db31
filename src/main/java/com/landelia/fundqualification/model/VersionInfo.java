/*
 * Copies an update and configuration JSON object into plain fields, at construction or on each
 * parse call, and getters just return them. Before parse runs, or for fields it did not reach,
 * getters return null or 0.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the update check, the ads list, the QR page URL and the about items. Version fields come from the nested "android" object;
 * ads and web_app_url come from the top level.
 */
public final class VersionInfo implements Serializable {
    private JSONArray ads;
    private String currentVersionName;
    private int currentVersion;
    private int minVersion;
    private String url;
    private String description;
    private String webAppUrl;
    private String qrUrl;
    private JSONArray aboutItems;

    public VersionInfo() {
    }

    public VersionInfo(JSONObject data) {
        parse(data);
    }

    public final String getCurrentVersionName() {
        return this.currentVersionName;
    }

    /**
     * Fields are set in order inside one try block. A missing "android" object makes optString on
     * null throw after ads, qrUrl and aboutItems are set, so the version fields and webAppUrl keep
     * their previous values. A later call overwrites fields from the new object.
     */
    public final void parse(JSONObject json) {
        try {
            this.ads = json.optJSONArray("ads");
            this.qrUrl = json.optString("qr_url");
            this.aboutItems = json.optJSONArray("about");
            final JSONObject optJSONObject = json.optJSONObject("android");
            this.currentVersionName = optJSONObject.optString("current_version_name");
            this.currentVersion = optJSONObject.optInt("current_version");
            this.minVersion = optJSONObject.optInt("min_version");
            this.url = optJSONObject.optString("url");
            this.description = optJSONObject.optString("description");
            this.webAppUrl = json.optString("web_app_url");
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final int getMinVersion() {
        return this.minVersion;
    }

    public final int getCurrentVersion() {
        return this.currentVersion;
    }

    public final JSONArray getAds() {
        return this.ads;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getWebAppUrl() {
        return this.webAppUrl;
    }

    public final String getQrUrl() {
        return this.qrUrl;
    }

    public final JSONArray getAboutItems() {
        return this.aboutItems;
    }
}
