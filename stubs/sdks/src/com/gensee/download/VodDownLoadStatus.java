// Stand-in for the Gensee video SDK's VodDownLoadStatus (not available here): the download states
// that the app compares with.
package com.gensee.download;

public enum VodDownLoadStatus {
    WAIT(0),
    FINISH(1);

    private final int status;

    VodDownLoadStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
