package com.dratetix.gaixuntong.im.util;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载线程: fetches url into filePath over threadNum connections, each writing its byte range.
 * While bytes arrive the handler gets message 1 (progress: read downloadedSize / fileSize) at each
 * new percent and once at the end, when downloadedSize equals fileSize; a failure sends message 0.
 */
public class DownloadTask extends Thread {

	public static final int MSG_ERROR = 0;
	public static final int MSG_PROGRESS = 1;

	private final String urlStr;
	private final int threadNum;
	private final String filePath;
	private final Handler handler;

	/** 已下载字节数 */
	public volatile int downloadedSize;
	/** 文件总字节数 */
	public volatile int fileSize;

	private int lastPercent = -1;

	/** downloadedSize and fileSize give the starting counts (0 for a new download). */
	public DownloadTask(String urlStr, int threadNum, String filePath, Handler handler, int downloadedSize, int fileSize) {
		this.urlStr = urlStr;
		this.threadNum = Math.max(1, threadNum);
		this.filePath = filePath;
		this.handler = handler;
		this.downloadedSize = downloadedSize;
		this.fileSize = fileSize;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = open();
			int length = conn.getContentLength();
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File file = new File(filePath);
			downloadedSize = 0;
			if (length <= 0 || threadNum == 1) {
				// One stream: the unknown-length case, or a single connection asked for.
				fileSize = length;
				save(conn.getInputStream(), file, 0);
				conn.disconnect();
			} else {
				conn.disconnect();
				fileSize = length;
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.setLength(length);
				raf.close();
				int block = (length + threadNum - 1) / threadNum;
				int count = (length + block - 1) / block;
				PartThread[] parts = new PartThread[count];
				for (int i = 0; i < count; i++) {
					parts[i] = new PartThread(file, i * block, Math.min(length, (i + 1) * block) - 1);
					parts[i].start();
				}
				for (PartThread part : parts) {
					part.join();
					if (part.error != null) {
						throw part.error;
					}
				}
			}
			if (fileSize <= 0) {
				fileSize = downloadedSize;
			}
			if (downloadedSize != fileSize) {
				throw new IOException("incomplete download");
			}
			handler.sendEmptyMessage(MSG_PROGRESS);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_ERROR);
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** Copies the stream into the file from position start, counting the bytes. */
	private void save(InputStream in, File file, long start) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			raf.seek(start);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				raf.write(buf, 0, n);
				progress(n);
			}
		} finally {
			in.close();
			raf.close();
		}
	}

	private synchronized void progress(int n) {
		downloadedSize += n;
		if (fileSize > 0) {
			int percent = (int) (downloadedSize * 100L / fileSize);
			// 100% is announced only once the whole file is written.
			if (percent != lastPercent && percent < 100) {
				lastPercent = percent;
				handler.sendEmptyMessage(MSG_PROGRESS);
			}
		}
	}

	private class PartThread extends Thread {
		private final File file;
		private final int start;
		private final int end;
		Exception error;

		PartThread(File file, int start, int end) {
			this.file = file;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = open();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range not supported");
				}
				save(conn.getInputStream(), file, start);
				conn.disconnect();
			} catch (Exception e) {
				error = e;
			}
		}
	}
}
