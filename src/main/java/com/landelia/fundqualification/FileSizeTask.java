/*
 * Fetches the Content-Length of a URL on a background thread for MissionMapActivity, showing the
 * loading dialog before the fetch and closing it afterwards. A size of 0 counts as failure and
 * gives the no-network toast; otherwise the activity's download dialog receives the size and URL.
 */
package com.landelia.fundqualification;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class FileSizeTask extends AsyncTask<String, Void, Long> {
    private MissionMapActivity activity;
    private String url;

    FileSizeTask(MissionMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Any failure, including a missing header whose null value parseLong rejects, leaves the size
     * at 0.
     */
    private Long fetchFileSize(String... urls) {
        Long size = Long.valueOf(0);
        // Kept so onPostExecute can hand the URL to the download dialog.
        this.url = urls[0];
        URLConnection ucon = null;
        try {
            ucon = new URL(urls[0]).openConnection();
            ucon.connect();
            size = Long.valueOf(Long.parseLong(ucon.getHeaderField("content-length")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ucon instanceof HttpURLConnection) {
                ((HttpURLConnection) ucon).disconnect();
            }
        }
        return size;
    }

    @Override
    protected final Long doInBackground(String... urls) {
        return fetchFileSize(urls);
    }

    @Override
    protected final void onPostExecute(Long result) {
        long size = result.longValue();
        this.activity.dismissProgress();
        if (size == 0) {
            this.activity.showNoNetworkToast();
            return;
        }
        this.activity.showDownloadDialog(size, this.url);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showLoading(null);
    }
}
