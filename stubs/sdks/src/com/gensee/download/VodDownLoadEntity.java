// Stand-in for the Gensee video SDK's VodDownLoadEntity (not available here): a plain holder of a
// download's state; nothing is ever downloaded.
package com.gensee.download;

public class VodDownLoadEntity {
    private String downLoadId;
    private int nStatus;
    private int nPercent;

    public String getDownLoadId() {
        return downLoadId;
    }

    public int getnStatus() {
        return nStatus;
    }

    public int getnPercent() {
        return nPercent;
    }
}
