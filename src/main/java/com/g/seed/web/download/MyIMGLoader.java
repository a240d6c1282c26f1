/*
 * Downloader for one image that attaches a MyDownloadIMGListener, so the downloaded file is shown
 * in the given ImageView.
 */
package com.g.seed.web.download;

import android.widget.ImageView;

import java.io.File;
import java.net.URI;

public class MyIMGLoader extends Downloader {

	public MyIMGLoader(String actionValue, File out, ImageView imageView) {
		super(actionValue, out, 1);
		// Passing this lets the listener read this loader's output file and cancel it.
		setDownloadListener(new MyDownloadIMGListener(this , imageView));
	}

	public MyIMGLoader(URI actionURI, File out, ImageView imageView) {
		super(actionURI, out, 1);
		setDownloadListener(new MyDownloadIMGListener(this, imageView));
	}
}
