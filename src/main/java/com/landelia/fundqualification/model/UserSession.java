/*
 * Keeps the signed-in user's JSON record, auth token, avatar bitmap and two lazily loaded lists in
 * one process-wide instance reached through getInstance. On construction it reads an encrypted
 * record from the private "USER" preferences and applies it. Each profile setter edits the user
 * object and then rewrites that record through persist. Positions load from MissionDatabase and
 * entries from CourseCache on first access, and clear drops everything, stored preferences
 * included.
 */
package com.landelia.fundqualification.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.VUtils;
import app.zip.ZipUtil;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

public final class UserSession {
    private JSONObject user;
    private Bitmap avatar;
    private String token;
    /**
     * Becomes true only when applyUserInfo gets a non-null record; clear resets it.
     */
    private boolean loaded;
    private List positions;
    private List entries;

    /**
     * If nothing is stored, user and token stay null; a decryption or JSON error is printed and
     * leaves the session unloaded.
     */
    private UserSession() {
        loaded = false;
        try {
            SharedPreferences prefs = AppUtils.getInstance().getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
            String s = prefs.getString("user_info", null);
            if (s != null) {
                String decrypted = VUtils.decryptWithPadding(s);
                applyUserInfo(new JSONObject(decrypted));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    UserSession(byte unused) {
        this();
    }

    public static UserSession getInstance() {
        return UserSessionHolder.instance;
    }

    /**
     * A null record only installs an empty user object. Otherwise the token comes from the record,
     * keeping the current one when the key is absent, and user becomes the nested user object,
     * which may be null until getUser recreates it.
     */
    private void applyUserInfo(JSONObject json) {
        if (json == null) {
            user = new JSONObject();
            return;
        }
        try {
            token = json.optString("token", token);
            user = json.optJSONObject("user");
            loaded = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    // 将当前用户信息与 token 加密后写入偏好设置
    private void persist() {
        try {
            JSONObject data = new JSONObject();
            data.put("user", getUser());
            data.put("token", token);
            SharedPreferences prefs = AppUtils.getInstance().getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("user_info", VUtils.encryptWithPadding(data.toString()));
            edit.commit();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final void setGender(int gender) {
        try {
            getUser().put("gender", gender);
            persist();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final void setAvatar(Bitmap bitmap) {
        avatar = bitmap;
    }

    /**
     * Inserts at index 0, so readers of the list see the newest entry first, then saves it through
     * CourseCache.
     */
    public final void addEntry(CourseProgress progress) {
        getEntries().add(0, progress);
        CourseCache.saveCourse(progress);
    }

    /**
     * Always appends to the list, but writes to MissionDatabase only when override is true;
     * otherwise the item lives in memory until savePositions.
     */
    public final void addPosition(ExamInfo info, boolean override) {
        getPositions().add(info);
        if (override) MissionDatabase.getInstance().saveMission(info);
    }

    public final void setUsername(String username) {
        try {
            getUser().put("username", username);
            persist();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unlike persist, this stores the caller's whole object, not just user and token, so extra
     * keys remain until the next persist overwrites them.
     */
    public final void saveUserInfo(JSONObject userData) {
        try {
            // A missing or null token is filled from the current one, so the stored record keeps
            // its token.
            if (userData.isNull("token")) userData.put("token", token);
            applyUserInfo(userData);
            SharedPreferences prefs = AppUtils.getInstance().getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("user_info", VUtils.encryptWithPadding(userData.toString()));
            edit.commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Linear scan by course id, loading the list first if needed; returns null when no entry
     * matches.
     */
    public final CourseProgress findEntry(int courseId) {
        for (Object item : getEntries()) {
            CourseProgress entry = (CourseProgress) item;
            if (entry.getId() == courseId) return entry;
        }
        return null;
    }

    /**
     * Resets the in-memory session and wipes every key in the "USER" preferences, not only
     * user_info.
     */
    public final void clear() {
        token = null;
        loaded = false;
        user = null;
        ZipUtil.recycleBitmap(avatar);
        avatar = null;
        // The lists are emptied before being dropped, so callers still holding them see empty
        // lists; nulling makes the next getter reload from storage.
        if (positions != null) positions.clear();
        if (entries != null) entries.clear();
        positions = null;
        entries = null;
        SharedPreferences prefs = AppUtils.getInstance().getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Never returns null: it creates and keeps an empty object on demand, so setters and getters
     * work before any record is loaded.
     */
    public final JSONObject getUser() {
        if (user == null) user = new JSONObject();
        return user;
    }

    public final String getPhotoUrl() {
        return getUser().optString("photo_url");
    }

    public final void setPhotoUrl(String url) {
        try {
            getUser().put("photo_url", url);
            persist();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Checks only an already loaded list and returns false without loading it, unlike
     * findPosition.
     */
    public final boolean hasPosition(int id) {
        if (positions != null) {
            for (Object item : positions) {
                ExamInfo info = (ExamInfo) item;
                if (info.getId() == id) return true;
            }
        }
        return false;
    }

    public final long getId() {
        return getUser().optLong("id");
    }

    /**
     * Goes through getPositions, so it may load from MissionDatabase; returns null when no id
     * matches.
     */
    public final ExamInfo findPosition(int id) {
        if (getPositions() != null) {
            for (Object item : getPositions()) {
                ExamInfo info = (ExamInfo) item;
                if (info.getId() == id) return info;
            }
        }
        return null;
    }

    public final String getUsername() {
        return getUser().optString("username");
    }

    public final void setCrystals(int crystals) {
        try {
            getUser().put("crystals", crystals);
            persist();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final String getToken() {
        return token;
    }

    public final Bitmap getAvatar() {
        return avatar;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isMale() {
        return getUser().optInt("gender") == 1;
    }

    public final List getPositions() {
        if (positions == null) positions = MissionDatabase.getInstance().loadMissions();
        return positions;
    }

    public final List getEntries() {
        if (entries == null) entries = CourseCache.getAllCourses();
        return entries;
    }

    /**
     * Passes the field as it is, which is null if the list was never loaded or was cleared.
     */
    public final void savePositions() {
        MissionDatabase.getInstance().saveMissions(positions);
    }

    public final int getCrystals() {
        JSONObject user = getUser();
        return user.optInt("crystals");
    }

    public final boolean hasPrompt() {
        return getUser().optBoolean("has_prompt");
    }
}
