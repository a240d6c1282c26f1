package com.g.seed.web.task;

import android.os.Handler;
import android.os.Looper;

import com.g.seed.web.result.Result;

/**
 * Runs doInBackground on its own thread and hands the outcome to the listener on the main thread:
 * onResult or exception, then after. cancel() drops those callbacks; abort() also stops the work.
 */
public abstract class MyAsyncTask {

	/** Callbacks of a task, all on the main thread. */
	public interface AsyncResultListener {
		void before(MyAsyncTask task);

		void abnormalResult(Result result);

		void exception(Exception e);

		void after(Result result);
	}

	private final AsyncResultListener listener;
	private volatile boolean cancelled;

	protected MyAsyncTask(AsyncResultListener listener) {
		this.listener = listener;
	}

	protected abstract Result doInBackground() throws Exception;

	/** Hands a result that came back to the listener. */
	protected abstract void onResult(Result result);

	/** Stops the work under way. */
	protected void onAbort() {
	}

	public void execute() {
		listener.before(this);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				Exception error = null;
				try {
					result = doInBackground();
				} catch (Exception e) {
					error = e;
				}
				final Result r = result;
				final Exception ex = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							return;
						}
						try {
							if (ex != null) {
								listener.exception(ex);
							} else {
								onResult(r);
							}
						} finally {
							listener.after(r);
						}
					}
				});
			}
		}).start();
	}

	public void cancel() {
		cancelled = true;
	}

	public void abort() {
		cancelled = true;
		onAbort();
	}
}
