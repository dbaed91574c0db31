/*
 * One row of a ranking list, filled from a JSON object or through setters. Values are copied into
 * plain fields at construction, so later changes to the JSON do not affect it, and absent numeric
 * keys leave 0.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class RankItem implements Serializable {
    private int rank;
    private long uid;
    private String username;
    private String photoUrl;
    private int correctNumber;
    private int elapsedTime;
    /**
     * Not read from JSON; it is set only through setTotalCount and is 0 otherwise.
     */
    private int totalCount;

    public RankItem() {
    }

    public RankItem(JSONObject jsonObject) {
        this.rank = jsonObject.optInt("rank");
        this.uid = jsonObject.optLong("uid");
        this.username = jsonObject.optString("username");
        // Both an absent key and a JSON null value give an empty string.
        this.photoUrl = jsonObject.isNull("photo_url") ? "" : jsonObject.optString("photo_url");
        this.correctNumber = jsonObject.optInt("correct_number");
        this.elapsedTime = jsonObject.optInt("elapsed_time");
    }

    public final long getUid() {
        return this.uid;
    }

    public final void setRank(int n) {
        this.rank = n;
    }

    public final void setUid(long n) {
        this.uid = n;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final int getRank() {
        return this.rank;
    }

    public final void setCorrectNumber(int correctNumber) {
        this.correctNumber = correctNumber;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public final int getCorrectNumber() {
        return this.correctNumber;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final int getElapsedTime() {
        return this.elapsedTime;
    }

}
