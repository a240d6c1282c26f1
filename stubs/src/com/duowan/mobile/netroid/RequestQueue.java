// Stands in for Netroid's RequestQueue (com.duowan.mobile.netroid): runs requests on a pool of
// worker threads and delivers each answer or error to its Listener on the main thread.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Workers start on the first add or execute if start was not called. A request reads the disk
 * cache only when shouldCache is true, and cached answers have no expiry check. The listener gets
 * onSuccess or onError, then onFinish, on the main thread.
 */
public class RequestQueue {

    private final Network mNetwork;
    private final int mPoolSize;
    private final DiskCache mCache;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mPoolSize = threadPoolSize;
        mCache = cache;
    }

    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(mPoolSize, r -> {
                Thread t = new Thread(r, "netroid");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public <T> Request<T> add(final Request<T> request) {
        execute(() -> process(request));
        return request;
    }

    /** Runs a task on the queue's worker threads. */
    public synchronized void execute(Runnable task) {
        start();
        mExecutor.execute(task);
    }

    /** Runs a task on the main thread. */
    public void deliver(Runnable task) {
        mDelivery.post(task);
    }

    private <T> void process(final Request<T> request) {
        final Listener<T> listener = request.getListener();
        if (listener == null) {
            return;
        }
        try {
            boolean cached = request.shouldCache() && mCache != null;
            byte[] data = cached ? mCache.get(request.getUrl()) : null;
            String charset = "UTF-8";
            if (data == null) {
                Network.Response response = mNetwork.performRequest(request);
                data = response.data;
                charset = response.charset;
                if (cached) {
                    mCache.put(request.getUrl(), data);
                }
            }
            final T result = request.parse(data, charset);
            deliver(() -> {
                listener.onSuccess(result);
                listener.onFinish();
            });
        } catch (Exception e) {
            final NetroidError error = e instanceof NetroidError ? (NetroidError) e : new NetroidError(e);
            deliver(() -> {
                listener.onError(error);
                listener.onFinish();
            });
        }
    }
}
