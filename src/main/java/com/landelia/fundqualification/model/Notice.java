/*
 * A notice row mapped to TABLE_NOTICE through xUtils column annotations, created either empty for
 * the database layer or from a server JSON object. The content field is stored in the column named
 * URL.
 */
package com.landelia.fundqualification.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONObject;

@Table(name = "TABLE_NOTICE")
public class Notice implements Serializable {
    @Column(column = "NOTICE_ID")
    private int noticeId;
    @Column(column = "TITLE")
    private String title;
    @Column(column = "TIME")
    private long sendTime;
    @Column(column = "URL")
    private String content;
    @Column(column = "IS_READ")
    private boolean read;


    public Notice() {
    }

    /**
     * Maps id, title, send_time, content and isRead onto the fields, so absent numeric or boolean
     * keys leave 0 or false.
     */
    public Notice(JSONObject jsonObject) {
        jsonObject.optInt("id");
        this.noticeId = jsonObject.optInt("id");
        this.title = jsonObject.optString("title");
        this.sendTime = jsonObject.optLong("send_time");
        this.content = jsonObject.optString("content");
        this.read = jsonObject.optBoolean("isRead");
        jsonObject.optString("sender");
        jsonObject.optInt("type");
        jsonObject.optInt("sender_id");
    }

    public final int getNoticeId() {
        return noticeId;
    }

    public final void markRead(boolean read) {
        this.read = true;
    }

    public final boolean isRead() {
        return read;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final String getContent() {
        return content;
    }

    public final String getTitle() {
        return title;
    }
}
