// Stands in for Netroid's FileDownloader (com.duowan.mobile.netroid.toolbox): downloads files on
// the queue's worker threads, at most parallelTaskCount at a time, into storeFilePath + ".tmp"
// (resumed from where it stopped) and then moves the file in place; progress, success and error
// go to the Listener on the main thread.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class FileDownloader {

    private final RequestQueue mQueue;
    private final int mParallelTaskCount;
    private final LinkedList<DownloadController> mWaiting = new LinkedList<DownloadController>();
    private int mRunning;

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mQueue = queue;
        mParallelTaskCount = parallelTaskCount;
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        synchronized (this) {
            mWaiting.add(controller);
        }
        schedule();
        return controller;
    }

    private synchronized void schedule() {
        while (mRunning < mParallelTaskCount && !mWaiting.isEmpty()) {
            final DownloadController controller = mWaiting.removeFirst();
            mRunning++;
            mQueue.execute(() -> {
                controller.run();
                synchronized (FileDownloader.this) {
                    mRunning--;
                }
                schedule();
            });
        }
    }

    /**
     * This controller can't be paused, resumed or discarded; Netroid's DownloadController offers
     * pause, resume and discard for a running or waiting task.
     */
    public class DownloadController {

        private final String mStoreFilePath;
        private final String mUrl;
        private final Listener<Void> mListener;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            mStoreFilePath = storeFilePath;
            mUrl = url;
            mListener = listener;
        }

        void run() {
            File target = new File(mStoreFilePath);
            File tmp = new File(mStoreFilePath + ".tmp");
            HttpURLConnection conn = null;
            try {
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                long done = tmp.length();
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int status = conn.getResponseCode();
                if (status == 200) {
                    done = 0;
                } else if (status != 206) {
                    throw new NetroidError("HTTP " + status + " from " + mUrl);
                }
                long length = conn.getContentLengthLong();
                final long total = length < 0 ? -1 : done + length;
                long lastPost = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp, done > 0)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (System.currentTimeMillis() - lastPost > 200) {
                            lastPost = System.currentTimeMillis();
                            progress(total, done);
                        }
                    }
                }
                progress(total, done);
                if (!tmp.renameTo(target)) {
                    throw new IOException("cannot move " + tmp + " to " + target);
                }
                deliver(null);
            } catch (Exception e) {
                deliver(e instanceof NetroidError ? (NetroidError) e : new NetroidError(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void progress(final long total, final long done) {
            mQueue.deliver(() -> mListener.onProgressChange(total, done));
        }

        private void deliver(final NetroidError error) {
            mQueue.deliver(() -> {
                if (error == null) {
                    mListener.onSuccess(null);
                } else {
                    mListener.onError(error);
                }
                mListener.onFinish();
            });
        }
    }
}
