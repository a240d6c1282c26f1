/*
 * Download listener that shows a downloaded image file in an ImageView and cancels the download
 * and its task when its queue token becomes invalid. The callbacks must come in order: before
 * stores the task, normalStart builds the handler, then each progress call posts a message that
 * redraws the view from the output file.
 */
package com.g.seed.web.download;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.web.result.Result;
import com.g.seed.web.task.MyAsyncTask;

@SuppressLint("HandlerLeak")
public class MyDownloadIMGListener implements Downloader.DownloadListener, QueueDialog.Token.StateListener {
	private Downloader downloader;
	private ImageView imageView;
	private MyAsyncTask task;
	private Handler handler;

	public MyDownloadIMGListener(Downloader downloader, ImageView imageView) {
		this.downloader = downloader;
		this.imageView = imageView;
	}

	public DialogSetting getDialogSetting() {
		return new DialogSetting().setCancelable(true);
	}

	@Override
	public void finish() {
	}

	@Override
	public void abnormalResult(Result r) {
	}

	@Override
	public void normalStart() {
		// A no-argument Handler binds to the looper of the thread that calls normalStart.
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Decodes the whole output file again on every message.
				imageView.setImageBitmap(
						BitmapFactory.decodeFile(downloader.getOut().getPath()));
			}

		};
	}

	@Override
	public void onInvalid() {
		// Needs before to have run, since task is only set there.
		downloader.cancel();
		task.cancel();
	}

	@Override
	public void before(MyAsyncTask task) {
		this.task = task;
	}

	@Override
	public void exception(Exception e) {
	}

	@Override
	public void after(Result result) {
	}

	@Override
	public synchronized void progress(int progress) {
		// The progress value is ignored; each call just posts a redraw.
		handler.sendEmptyMessage(1);
	}

}
