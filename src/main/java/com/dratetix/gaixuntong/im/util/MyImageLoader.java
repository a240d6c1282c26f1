package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.g.seed.view.GImageLoader;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyImageLoader implements GImageLoader {
	Context context;
	final String drawPrefix = "drawable://";

	public MyImageLoader() {
		this.context = MyApplication.getInstance();
	}

	@Override
	public void display(ImageView imageView, String imgUrl, String directory) {
		// Empty URLs skip the rewrite and reach the last options branch, which shows the
		// placeholder for an empty URI.
		if (!TextUtils.isEmpty(imgUrl)) {
			if (!imgUrl.startsWith("drawable")) {
				// For a non-empty, non-drawable URL, directory must be non-null, because contains
				// is called on it without a check.
				if (directory.contains("Header")) {
					imgUrl = HeadUtil.getHeadUrl(imgUrl);
				}
			}
		}
		ImageLoader.getInstance().displayImage(imgUrl, imageView,
				getDisplayImageOptions(imgUrl, directory));
	}

	private DisplayImageOptions getDisplayImageOptions(String imgUrl,
			String directory) {
		if (imgUrl.startsWith(drawPrefix)) {
			// Only a loading image is set here, with no fallback images for empty or failed loads.
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_user_img)
					.cacheInMemory(false).cacheOnDisk(false)
					.considerExifParams(true).build();

		} else if (!TextUtils.isEmpty(directory) && directory.contains("360")) {
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_user_img)
					.showImageForEmptyUri(R.drawable.default_user_img)
					.showImageOnFail(R.drawable.default_user_img)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(360)).build();

		} else {
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_user_img)
					.showImageForEmptyUri(R.drawable.default_user_img)
					.showImageOnFail(R.drawable.default_user_img)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.build();

		}
	}

}
