package com.dratetix.gaixuntong.im.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dratetix.gaixuntong.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageTools {

	/** 图片Uri转文件路径: a content Uri is looked up in the media store, a file Uri gives its path. */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		return uri == null ? null : CameraUtil.getImagePathFromUri(activity, uri);
	}

	/** 头像显示配置: default head while loading, for an empty URI and on failure; cached. */
	public static DisplayImageOptions getdisplayimageoptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
