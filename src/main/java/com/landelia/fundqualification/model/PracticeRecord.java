/*
 * One practice result built from a server JSON object: ids arrive as strings and are parsed, the
 * level name is looked up through UserSessionHolder, and the creation time becomes display text.
 * All steps run in one try block, so the first failure leaves every later field at its default of
 * 0 or null. For example, an "id" that is not a number stops every assignment.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PracticeRecord implements Serializable {
    private long id;
    private int mapId;
    private int chapterId;
    private int levelId;
    private String levelName;
    private int level;
    private int totalNumber;
    private int correctNumber;
    private int createTime;
    private String createTimeText;
    private long[] questionIds;

    public PracticeRecord() {
    }

    public PracticeRecord(JSONObject json) {
        if (json != null) {
            try {
                this.id = Long.parseLong(json.optString("id"));
                this.mapId = Integer.parseInt(json.optString("map_id"));
                this.chapterId = Integer.parseInt(json.optString("chapter_id"));
                this.levelId = Integer.parseInt(json.optString("level_id"));
                // Resolves the chapter name by map id and then chapter id; if either lookup yields
                // null, the chained call throws and the remaining fields stay unset.
                this.levelName = UserSessionHolder.instance.findPosition(this.mapId).findChapter(this.chapterId).getName();
                this.level = this.levelId;
                this.createTime = json.optInt("create_time");
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH时mm分ss秒");
                // create_time is in seconds while Date takes milliseconds, hence the factor 1000;
                // the value is widened to long before multiplying, so the product cannot overflow
                // int.
                final String format = dateFormat.format(new Date(Long.valueOf(this.createTime) * 1000L));
                // Cut the text after the last "."
                this.createTimeText = format.substring(0, format.lastIndexOf("."));
                this.totalNumber = json.optInt("total_number");
                this.correctNumber = json.optInt("correct_number");
                this.loadQuestionIds(json.optJSONArray("questions"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores one id per element. A null array leaves questionIds null, and an element that is not
     * an object throws, which the constructor catches.
     */
    private void loadQuestionIds(JSONArray questions) {
        if (questions != null) {
            this.questionIds = new long[questions.length()];
            for (int i = 0; i < questions.length(); ++i) {
                final JSONObject optJSONObject = questions.optJSONObject(i);
                this.questionIds[i] = optJSONObject.optLong("id");
            }
        }
    }

    public final long getId() {
        return this.id;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getLevelName() {
        return this.levelName;
    }

    public final int getTotalNumber() {
        return this.totalNumber;
    }

    public final int getCorrectNumber() {
        return this.correctNumber;
    }

    public final String getCreateTimeText() {
        return this.createTimeText;
    }

    public final long[] getQuestionIds() {
        return this.questionIds;
    }

}
