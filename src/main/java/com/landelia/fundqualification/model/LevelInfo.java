/*
 * Wraps one level's data in a JSONObject: getters read keys with fallbacks, setters and fillFrom
 * write them, and selected is the only state kept outside the JSON. Java serialization stores the
 * JSON as text after the default fields, and readObject reads them back in that same order.
 * ExamInfo.applyProgress calls fillFrom to merge per-level score data, which changes only the keys
 * the source carries.
 */
package com.landelia.fundqualification.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class LevelInfo implements Serializable {
    /** Written as its JSON text by writeObject, as JSONObject is not serializable. */
    private transient JSONObject json;
    /**
     * Kept outside the JSON and written by defaultWriteObject.
     */
    private boolean selected;

    public LevelInfo() {
        this.selected = false;
        this.json = new JSONObject();
    }

    /**
     * Keeps the given object itself; null gives an empty object so later puts never hit null.
     */
    public LevelInfo(JSONObject levelData) {
        this.selected = false;
        if (levelData != null) {
            this.json = levelData;
        } else {
            this.json = new JSONObject();
        }
    }

    /**
     * The order of defaultWriteObject and then the JSON string must match readObject. getJson
     * supplies empty-object text if json is null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getJson().toString());
    }

    /**
     * A string that fails to parse is rethrown as IOException, so deserialization fails instead of
     * leaving json null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            this.json = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Never returns null, but the fallback object is new on each call and is not stored, so
     * changes made to it are lost.
     */
    public final JSONObject getJson() {
        return this.json == null ? new JSONObject() : this.json;
    }

    public final void setId(int value) {
        try {
            this.json.put("id", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all current data; text that does not parse leaves an empty object and discards what
     * was there.
     */
    public final void loadJson(String jsonStr) {
        try {
            this.json = new JSONObject(jsonStr);
        } catch (Exception e) {
            this.json = new JSONObject();
            e.printStackTrace();
        }
    }

    public final void setTypeStats(JSONArray aStats) {
        try {
            this.json.put("type_stats", aStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only keys the source has, so absent keys keep their stored values. has() is also true
     * for a key holding JSON null, and such a numeric key is copied as optInt's 0. A null source
     * does nothing.
     */
    public final void fillFrom(JSONObject json) {
        if (json != null) {
            long courseDate;
            int hasMaterials;
            JSONArray lives;

            if (json.has("id")) {
                this.setId(json.optInt("id"));
            }

            if (json.has("star")) {
                this.setStar(json.optInt("star"));
            }


            if (json.has("type")) {
                final int type = json.optInt("type");
                try {
                    this.json.put("type", type);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            // A question time of 0 keeps the stored value
            if (json.has("question_time")) {
                int questionTime;
                if ((questionTime = json.optInt("question_time")) != 0) {
                    try {
                        this.json.put("question_time", questionTime);
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            }

            if (json.has("knowledge_id")) {
                int knowledgeId = json.optInt("knowledge_id");
                try {
                    this.json.put("knowledge_id", knowledgeId);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("name")) {
                String name = json.optString("name");
                try {
                    this.json.put("name", name);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("desc")) {
                String desc = json.optString("desc");

                try {
                    this.json.put("desc", desc);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("questions")) {
                int questions = json.optInt("questions");
                try {
                    this.json.put("questions", questions);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("max_correct")) {
                int maxCorrect = json.optInt("max_correct");
                this.setMaxCorrect(maxCorrect);
            }

            if (json.has("elapsed_time")) {
                int elapsedTime = json.optInt("elapsed_time");
                this.setElapsedTime(elapsedTime);
            }

            if (json.has("unlocked")) {
                int unlocked = json.optInt("unlocked");
                this.setUnlocked(unlocked);
            }

            if (json.has("course_date")) {
                courseDate = json.optLong("course_date");
                try {
                    this.json.put("course_date", courseDate);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("course_id")) {
                int courseId = json.optInt("course_id");
                try {
                    this.json.put("course_id", courseId);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            if (json.has("has_materials")) {
                hasMaterials = json.optInt("has_materials");
                try {
                    this.json.put("has_materials", hasMaterials);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

            // lives is copied only when its value is an array, while the other keys only need to
            // be present.
            if (json.optJSONArray("lives") != null) {
                lives = json.optJSONArray("lives");
                try {
                    this.json.put("lives", lives);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getId() {
        return this.json.optInt("id");
    }

    /**
     * Returns the first "type_stats" element whose "type" matches case-insensitively, so "ABC"
     * matches "abc". If the array is absent, the length call throws, the error is printed and null
     * is returned, as when nothing matches.
     */
    public final JSONObject findTypeStat(String type) {
        try {
            final JSONArray typeStats = this.json.optJSONArray("type_stats");
            for (int i = 0; i < typeStats.length(); ++i) {
                if (typeStats.optJSONObject(i).optString("type").equalsIgnoreCase(type)) {
                    return typeStats.optJSONObject(i);
                }
            }

        } catch (Exception f) {
            f.printStackTrace();
        }
        return null;
    }

    public final void setStar(int n) {
        try {
            this.json.put("star", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Matches the same way as findTypeStat, but reads the array again through getTypeStats on each
     * access.
     */
    public final JSONObject findStatByType(final String typeStr) {
        try {
            for (int i = 0; i < this.getTypeStats().length(); i++) {
                if (this.getTypeStats().optJSONObject(i).optString("type").equalsIgnoreCase(typeStr)) {
                    return this.getTypeStats().optJSONObject(i);
                }
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
        return null;
    }

    public final void setMaxCorrect(int i) {
        try {
            this.json.put("max_correct", i);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * A level counts as unlocked once it has any star or a positive unlocked value; star 0 with
     * unlocked 0 means locked.
     */
    public final boolean isUnlocked() {
        return this.getStar() > 0 || this.json.optInt("unlocked") > 0;
    }

    public final int getStar() {
        return this.json.optInt("star");
    }

    public final void setElapsedTime(int n) {
        try {
            this.json.put("elapsed_time", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final int getType() {
        return this.json.optInt("type");
    }

    public final void setUnlocked(int n) {
        try {
            this.json.put("unlocked", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final int getQuestionTime() {
        // Returns 60 when the key is absent; fillFrom never stores 0 here, so a stored value is
        // always nonzero unless set elsewhere.
        return this.json.optInt("question_time", 60);
    }

    public final int getKnowledgeId() {
        return this.json.optInt("knowledge_id");
    }

    public final String getName() {
        return this.json.optString("name");
    }

    public final String getDesc() {
        return this.json.optString("desc");
    }

    public final int getQuestions() {
        // Returns 15 when the key is absent.
        return this.json.optInt("questions", 15);
    }

    public final int getMaxCorrect() {
        return this.json.optInt("max_correct");
    }

    public final int getElapsedTime() {
        return this.json.optInt("elapsed_time");
    }

    public final JSONArray getTypeStats() {
        return this.json.optJSONArray("type_stats");
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final long getCourseDate() {
        return this.json.optLong("course_date");
    }

    public final boolean hasMaterials() {
        // Only the exact value 1 counts, so 2 or an absent key gives false.
        return this.json.optInt("has_materials") == 1;
    }

    public final int getCourseId() {
        return this.json.optInt("course_id");
    }

    public final JSONArray getLives() {
        return this.json.optJSONArray("lives");
    }
}
