// Stand-in for the Gensee video SDK's PageInfo (not available here): a plain holder of a chapter mark.
package com.gensee.entity;

public class PageInfo {
    private String title;
    private long timeStamp;

    public String getTitle() {
        return title;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
