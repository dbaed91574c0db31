// Stand-in for the patched Volley that the app was written against: runs requests on worker
// threads (cache first where the request asks for it, then the network) and delivers the results
// on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private final Cache cache;
    private final BasicNetwork network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger sequence = new AtomicInteger();
    private final ThreadPoolExecutor executor;

    public RequestQueue(Cache cache, BasicNetwork network) {
        this.cache = cache;
        this.network = network;
        this.executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "volley-worker");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    public void start() {
        executor.prestartAllCoreThreads();
    }

    /**
     * The request is handed to the workers from the main looper, so cache settings made right
     * after add() on the main thread still apply.
     */
    public <T> Request<T> add(Request<T> request) {
        Task<T> task = new Task<T>(request, sequence.incrementAndGet());
        mainHandler.post(() -> executor.execute(task));
        return request;
    }

    private <T> void deliver(Request<T> request, Response<T> response) {
        mainHandler.post(() -> {
            if (request.isCanceled()) {
                return;
            }
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        });
    }

    private final class Task<T> implements Runnable, Comparable<Task<?>> {
        private final Request<T> request;
        private final int order;

        Task(Request<T> request, int order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public int compareTo(Task<?> other) {
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            return byPriority != 0 ? byPriority : order - other.order;
        }

        @Override
        public void run() {
            if (request.isCanceled()) {
                return;
            }
            boolean deliveredFromCache = false;
            try {
                Cache.Entry entry = request.shouldCache() || request.shouldUseCache()
                        ? cache.get(request.getCacheKey()) : null;
                if (entry != null && (request.shouldUseCache() || !entry.isExpired())) {
                    Response<T> cached = request.parseNetworkResponse(
                            new NetworkResponse(200, entry.data, entry.responseHeaders));
                    if (cached.isSuccess()) {
                        deliver(request, cached);
                        deliveredFromCache = true;
                        if (!entry.refreshNeeded()) {
                            return;
                        }
                    }
                }
                Response<T> response = request.parseNetworkResponse(network.performRequest(request));
                if (response.isSuccess() && request.shouldCache() && response.cacheEntry != null) {
                    cache.put(request.getCacheKey(), response.cacheEntry);
                }
                deliver(request, response);
            } catch (VolleyError error) {
                // A failed refresh of an entry already delivered from the cache stays silent,
                // unless the server itself answered with an error.
                if (!deliveredFromCache || error.getCode() != 0) {
                    deliver(request, Response.<T>error(error));
                }
            } catch (RuntimeException e) {
                deliver(request, Response.<T>error(new ParseError(e)));
            }
        }
    }
}
