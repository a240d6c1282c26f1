package com.g.seed.web.download;

import android.os.Handler;
import android.os.Looper;

import com.g.seed.web.result.Result;
import com.g.seed.web.service.Service;
import com.g.seed.web.task.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Downloads a file (an action under the service's base URL, or a URI) into out. On the main
 * thread the listener gets before, normalStart once the server answers 2xx, progress in percent,
 * then finish, or abnormalResult with the HTTP status as code, or exception; after comes last.
 */
public class Downloader {

	public interface DownloadListener extends MyAsyncTask.AsyncResultListener {
		void normalStart();

		void progress(int progress);

		void finish();
	}

	private final String url;
	private final File out;
	/** Connections to use; one is always used. */
	private final int connections;
	private DownloadListener listener;
	private MyAsyncTask task;
	private volatile boolean cancelled;

	public Downloader(String actionValue, File out, int connections) {
		this.url = Service.url(actionValue);
		this.out = out;
		this.connections = connections;
	}

	public Downloader(URI uri, File out, int connections) {
		this.url = uri.toString();
		this.out = out;
		this.connections = connections;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public File getOut() {
		return out;
	}

	public void start() {
		final Handler main = new Handler(Looper.getMainLooper());
		task = new MyAsyncTask(listener) {
			@Override
			protected Result doInBackground() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					Result result = new Result();
					result.setResultCode(String.valueOf(conn.getResponseCode()));
					if (conn.getResponseCode() / 100 != 2) {
						return result;
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.normalStart();
						}
					});
					long length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream os = new FileOutputStream(out);
					boolean written = false;
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int shown = -1;
						for (int n; !cancelled && (n = in.read(buf)) != -1;) {
							os.write(buf, 0, n);
							done += n;
							final int p = length > 0 ? (int) (done * 100 / length) : 0;
							if (p != shown) {
								shown = p;
								main.post(new Runnable() {
									@Override
									public void run() {
										listener.progress(p);
									}
								});
							}
						}
						written = true;
					} finally {
						os.close();
						if (!written) {
							out.delete();
						}
					}
					in.close();
					return result;
				} finally {
					conn.disconnect();
				}
			}

			@Override
			protected void onResult(Result result) {
				if (result.getResultCode().startsWith("2")) {
					listener.finish();
				} else {
					listener.abnormalResult(result);
				}
			}

			@Override
			protected void onAbort() {
				cancelled = true;
			}
		};
		task.execute();
	}

	/** Stops the download; the listener hears nothing more. */
	public void cancel() {
		cancelled = true;
		if (task != null) {
			task.cancel();
		}
	}
}
