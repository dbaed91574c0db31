/*
 * Holds one exam's data in a single JSONObject that also serves as its text form: setters put keys
 * into it and getters read them back with optInt or optString defaults. Progress totals live in a
 * nested "progress" object that ensureProgress creates on first use. Chapters are kept outside the
 * JSON as a list of LevelGroup, and applyProgress matches score entries to those chapters and
 * their LevelInfo entries by id. The JSON constructor picks its path on the "progress" key. With
 * that key, the chapter list is built before loadFrom so applyProgress has chapters to match;
 * without it, only tag, people and chapter titles are read.
 */
package com.landelia.fundqualification.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExamInfo implements Serializable {
    private JSONObject json;
    /**
     * Raw list of LevelGroup that stays null until loadChapterList, setChapters or getChapters
     * creates it, so findChapter checks for null and getLevelCount catches the failure.
     */
    private List chapters;
    /**
     * Starts at -1, and loadFrom resets it to -1; reads and writes go through synchronized blocks.
     */
    private int currentIndex;
    /**
     * Filled only on the construction path without "progress", with one string per element of the
     * "chapters" array.
     */
    private List chapterTitles;

    public ExamInfo() {
        this.currentIndex = -1;
        this.json = new JSONObject();
    }

    /**
     * The passed object itself becomes the backing JSON, so later setters also change the caller's
     * object.
     */
    public ExamInfo(JSONObject json) {
        this.currentIndex = -1;
        this.json = json;
        if (json.has("progress")) {
            this.loadChapterList(json.optJSONArray("chapters"));
            this.loadFrom(json);
        } else {
            this.loadChapters(json);
        }
    }

    /**
     * Returns the nested "progress" object, adding an empty one first when absent, so every
     * progress getter and setter works even on JSON that never had progress. Because getters call
     * this too, a plain read can add a "progress" key that then shows up in toJsonString.
     */
    private JSONObject ensureProgress() {
        try {
            if (this.json.optJSONObject("progress") == null) {
                this.json.put("progress", new JSONObject());
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
        return this.json.optJSONObject("progress");
    }

    /**
     * Puts the separator 、 between elements with none at the end: {"A","B","C"} gives "A、B、C", and
     * a single element comes back unchanged.
     */
    public static String join(final String[] array) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            sb.append(array[i]);
            if (i != array.length - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    private void setName(String name) {
        try {
            this.json.put("name", name);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setCourse(JSONArray jsonArray) {
        try {
            this.json.put("course", jsonArray);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setExam(String exam) {
        try {
            this.json.put("exam", exam);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Builds chapterTitles from the "chapters" array as plain strings; if the key is missing or
     * not an array, the exception is swallowed and the list stays empty.
     */
    private void loadChapters(JSONObject jsonObject) {
        this.loadTagAndStats(jsonObject);
        this.chapterTitles = new ArrayList();
        try {
            final JSONArray jsonArray = jsonObject.getJSONArray("chapters");
            for (int i = 0; i < jsonArray.length(); ++i) {
                this.chapterTitles.add(jsonArray.optString(i));
            }
        } catch (Exception ex) {
        }
    }

    private void setDesc(String name) {
        try {
            this.json.put("desc", name);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Copies "tag" only when it is present and not JSON null. People from "stats" is read only
     * inside that branch, so stats without a tag are ignored here.
     */
    private void loadTagAndStats(JSONObject json) {
        if (!json.isNull("tag")) {
            final String optString = json.optString("tag");
            try {
                this.json.put("tag", optString);
            } catch (Exception f) {
                f.printStackTrace();
            }
            if (!json.isNull("stats")) {
                this.setPeople(json.optJSONObject("stats").optInt("people"));
            }
        }
    }

    // Reads the key as an array of strings, or as a single string when it is not an array
    private String[] readStrings(final String key) {
        String[] stringArray;
        try {
            final JSONArray jsonArray = this.json.getJSONArray(key);
            AppUtils.getInstance();
            stringArray = AppUtils.toStringArray(jsonArray);
        } catch (JSONException ex) {
            // A missing key or a non-array value makes getJSONArray throw, so this path always
            // gives a one-element array, never an empty one.
            stringArray = new String[]{this.json.optString(key)};
        }
        return stringArray;
    }

    private void setType(int type) {
        try {
            this.json.put("type", type);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setPeople(int people) {
        try {
            json.put("people", people);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setLevelCount(int levelCount) {
        try {
            json.put("level_count", levelCount);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setRank(int n) {
        try {
            this.json.put("rank", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setPrice(int n) {
        try {
            this.json.put("price", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    private void setPower(int n) {
        try {
            this.json.put("power", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final long getCreateTime() {
        return this.json.optLong("create_time");
    }

    public final int getPower() {
        return this.json.optInt("power");
    }

    public final String[] getTestTypes() {
        return this.readStrings("test_type");
    }

    public final String getFlag() {
        return this.json.optString("flag");
    }

    public final boolean isFlagged() {
        // True only when the flag text is exactly "1".
        return TextUtils.equals(this.json.optString("flag"), "1");
    }

    public final int getVersion() {
        // Defaults to 1 when "version" is absent.
        return this.json.optInt("version", 1);
    }

    public final int getType() {
        return this.json.optInt("type");
    }

    /**
     * Linear search by id that returns the first match, or null when no chapter has that id or the
     * list was never created.
     */
    public final LevelGroup findChapter(final int n) {
        if (this.chapters != null) {
            for (final LevelGroup levelGroup : (List<LevelGroup>) this.chapters) {
                if (levelGroup.getId() == n) {
                    return levelGroup;
                }
            }
        }
        return null;
    }

    public final void setUrl(String url) {
        try {
            this.json.put("url", url);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Replaces the list reference with the given list itself.
     */
    public final void setChapters(List levelGroups) {
        this.chapters = levelGroups;
    }

    /**
     * Appends to the existing list without clearing it, so loading the same array twice gives
     * duplicate chapters. An element that is not an object passes null to LevelGroup. Any
     * exception ends the loop and is swallowed, keeping the chapters added so far.
     */
    public final void loadChapterList(JSONArray json) {
        if (this.chapters == null) {
            this.chapters = new ArrayList();
        }
        try {
            for (int i = 0; i < json.length(); ++i) {
                this.chapters.add(new LevelGroup(json.optJSONObject(i)));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Copies fields only when the source has an "id", and each key only when it is present and not
     * JSON null, so missing keys keep their current values.
     */
    public final void loadFrom(JSONObject json) {
        // Any earlier index is cleared whenever new data is loaded.
        this.currentIndex = -1;
        if (json != null && json.has("id")) {
            try {
                if (!json.isNull("name")) {
                    this.setName(json.optString("name"));
                }
                if (!json.isNull("exam")) {
                    this.setExam(json.optString("exam"));
                }
                if (!json.isNull("course")) {
                    this.setCourse(json.optJSONArray("course"));
                }
                if (!json.isNull("desc")) {
                    this.setDesc(json.optString("desc"));
                }
                if (!json.isNull("level_count")) {
                    this.setLevelCount(json.optInt("level_count"));
                }
                // "url" is preferred, "map_url" is the fallback
                if (!json.isNull("url") || !json.isNull("map_url")) {
                    this.setUrl(!json.isNull("url") ? json.optString("url") : json.optString("map_url"));
                }
                if (!json.isNull("stats")) {
                    this.setPeople(json.optJSONObject("stats").optInt("people"));
                }
                if (!json.isNull("rank")) {
                    this.setRank(json.optInt("rank"));
                }
                if (!json.isNull("all_rank")) {
                    this.setAllRank(json.optInt("all_rank"));
                }
                if (!json.isNull("type")) {
                    this.setType(json.optInt("type"));
                }
                if (!json.isNull("price")) {
                    this.setPrice(json.optInt("price"));
                }
                if (!json.isNull("power")) {
                    this.setPower(json.optInt("power"));
                }
                this.loadTagAndStats(json);
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
        // Progress is applied whether or not the "id" branch ran.
        this.applyProgress(json.optJSONObject("progress"));
    }

    public final JSONArray getQuestionTypes() {
        return this.json.optJSONArray("question_types");
    }

    public final void setId(int id) {
        try {
            this.json.put("id", id);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Writes five totals into the progress object. optInt returns 0 for absent keys, so a progress
     * object lacking a total resets that total to 0. Each "score" entry is then matched to a
     * chapter by "id", and each of its "level_data" entries to a level of that chapter by "id";
     * LevelInfo.fillFrom merges the entry in, and ids with no match are skipped.
     */
    public final void applyProgress(JSONObject progress) {
        if (progress != null) {
            try {
                this.setTotalTime(progress.optInt("total_time"));
                this.setTotalQuestions(progress.optInt("total_questions"));
                this.setTotalCorrect(progress.optInt("total_correct"));
                this.setTotalStar(progress.optInt("total_star"));
                this.setCurrentLevel(progress.optInt("cur_level"));
                // update_time is written through ensureProgress directly, since it has no setter
                // like the other totals.
                long updateTime = progress.optLong("update_time");
                try {
                    this.ensureProgress().put("update_time", updateTime);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            } catch (Exception f) {
                f.printStackTrace();
            }
            final JSONArray scores = progress.optJSONArray("score");
            if (scores != null) {
                // Any exception, for example from a score entry that is not an object or a chapter
                // list that was never created, ends the whole loop and leaves the entries already
                // merged in place.
                try {
                    for (int i = 0; i < scores.length(); ++i) {
                        final JSONObject chapterScore = scores.optJSONObject(i);
                        final int chapterId = chapterScore.optInt("id");
                        for (final Object next : this.chapters) {
                            if (((LevelGroup) next).getId() == chapterId) {
                                final JSONArray levelData = chapterScore.optJSONArray("level_data");
                                for (int j = 0; j < levelData.length(); ++j) {
                                    final JSONObject levelScore = levelData.optJSONObject(j);
                                    final int levelId = levelScore.optInt("id");
                                    for (final LevelInfo levelInfo : (List<LevelInfo>) ((LevelGroup) next).getLevels()) {
                                        if (levelInfo.getId() == levelId) {
                                            levelInfo.fillFrom(levelScore);
                                            break;
                                        }
                                    }
                                }
                                // Once the matching chapter is handled, the search moves to the
                                // next score entry, so a second chapter with the same id is not
                                // updated.
                                break;
                            }
                        }
                    }
                } catch (Exception f2) {
                    f2.printStackTrace();
                }
            }
        }
    }

    public final String getName() {
        return this.json.optString("name");
    }

    public final void setCurrentIndex(int n) {
        // Locks on the interned literal "lock", the same monitor that getCurrentIndex uses.
        synchronized ("lock") {
            this.currentIndex = n;
        }
    }

    public final void setCurrentLevel(int n) {
        try {
            this.ensureProgress().put("cur_level", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final String[] getTags() {
        return this.readStrings("tag");
    }

    public final String getTagsJoined() {
        return join(this.readStrings("tag"));
    }

    public final void setTotalTime(int n) {
        try {
            this.ensureProgress().put("total_time", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Counts of 10000 or more are shown in whole ten-thousands followed by 万. For example, 25300
     * gives 2万, because integer division drops the rest; smaller counts return the stored text, so
     * 850 gives "850".
     */
    public final String getPeopleText() {
        return json.optInt("people") >= 10000 ? json.optInt("people") / 10000 + "万" : json.optString("people");
    }

    public final void setTotalQuestions(int n) {
        try {
            this.ensureProgress().put("total_questions", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final String getExam() {
        return this.json.optString("exam");
    }

    public final void setTotalCorrect(int n) {
        try {
            this.ensureProgress().put("total_correct", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final String getDesc() {
        return this.json.optString("desc");
    }

    public final void setTotalStar(int n) {
        try {
            this.ensureProgress().put("total_star", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public final void setAllRank(int n) {
        try {
            this.json.put("all_rank", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Entries whose text is "null" are replaced with 全国, and the array from readStrings is changed
     * in place and returned.
     */
    public final String[] getProvinces() {
        final String[] strings = this.readStrings("province");
        for (int i = 0; i < strings.length; ++i) {
            if (strings[i].equals("null")) {
                strings[i] = "全国";
            }
        }
        return strings;
    }

    /**
     * Creates the list on first call and returns the live list, so a caller's changes alter this
     * object's chapters.
     */
    public final List<LevelGroup> getChapters() {
        if (this.chapters == null) {
            this.chapters = new ArrayList();
        }
        return this.chapters;
    }

    public final void setAllCount(int n) {
        try {
            this.json.put("all_count", n);
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * A positive stored level_count wins. Otherwise levels are counted across all chapters, so
     * chapters with 3 and 5 levels give 8. If chapters was never created, the iterator call
     * throws, the error is printed and 0 is returned.
     */
    public final int getLevelCount() {
        int n = 0;
        if (this.json.optInt("level_count") > 0) {
            return this.json.optInt("level_count");
        }
        try {
            final Iterator iterator = this.chapters.iterator();
            while (iterator.hasNext()) {
                final List<LevelInfo> levels = ((LevelGroup) iterator.next()).getLevels();
                // The loop body is empty; the header adds one to n for each level in the list.
                for (int i = 0; i < ((List) levels).size(); ++i, ++n) {
                }
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
        return n;
    }

    public final int getId() {
        return this.json.optInt("id");
    }

    public final int getCurrentIndex() {
        synchronized ("lock") {
            return this.currentIndex;
        }
    }

    public final int getCurrentLevel() {
        return this.ensureProgress().optInt("cur_level");
    }

    public final String getUrl() {
        return this.json.optString("url");
    }

    public final int getTotalTime() {
        return this.ensureProgress().optInt("total_time");
    }

    public final int getTotalQuestions() {
        return this.ensureProgress().optInt("total_questions");
    }

    public final int getTotalCorrect() {
        return this.ensureProgress().optInt("total_correct");
    }

    public final int getTotalStar() {
        return this.ensureProgress().optInt("total_star");
    }

    public final int getRank() {
        return this.json.optInt("rank");
    }

    public final int getAllRank() {
        return this.json.optInt("all_rank");
    }

    public final int getAllCount() {
        return this.json.optInt("all_count");
    }

    public final String toJsonString() {
        return this.json.toString();
    }

    /**
     * Reparses the text into a fresh object so that removing "chapters" leaves the backing JSON
     * intact; if that fails, the full text including chapters is returned.
     */
    public final String toJsonStringWithoutChapters() {
        String toString;
        try {
            final JSONObject jsonObject = new JSONObject(this.json.toString());
            jsonObject.remove("chapters");
            toString = jsonObject.toString();
        } catch (Exception f) {
            f.printStackTrace();
            toString = this.json.toString();
        }
        return toString;
    }

    public final int getPrice() {
        return this.json.optInt("price");
    }

    public final long getUpdateTime() {
        return this.ensureProgress().optLong("update_time");
    }

}
