/*
 * Process-wide owner of one Volley RequestQueue, built over CacheManager's disk cache and a
 * HurlStack network and started at construction. add and enqueue both hand requests to it, while
 * isNetworkAvailable is a standalone connectivity check.
 */
package com.landelia.fundqualification.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.landelia.fundqualification.storage.CacheManager;

public class RequestManager {

    private RequestQueue queue;

    private RequestManager() {
        createQueue();
    }

    RequestManager(byte unused) {
        this();
    }

    public static RequestManager getInstance() {
        return RequestManagerHolder.instance;
    }

    /**
     * Returns true when no context is available, and false if the lookup throws or no active
     * network is connected.
     */
    public static boolean isNetworkAvailable() {
        boolean available = false;
        try {
            Context context = InstanceHolder.instance.getContext();
            if (context == null) return true;
            
            ConnectivityManager manager = (ConnectivityManager)context.
                    getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            available = info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    public void add(Request request) {
        // The request is silently ignored when no queue exists.
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * Each call builds and starts a new queue and replaces the field; the previous queue is not
     * stopped here.
     */
    public void createQueue() {
        BasicNetwork network = new BasicNetwork(new HurlStack(), InstanceHolder.instance.getVersionCode());
        queue = new RequestQueue(CacheManager.getInstance().getDiskCache(), network);
        Log.v(getClass().getSimpleName(), "RequestQueue created");
        queue.start();
    }

    public void enqueue(Request request) {
        if (queue != null) {
            queue.add(request);
        }
    }
}
