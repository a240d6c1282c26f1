package com.dratetix.gaixuntong.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratetix.gaixuntong.im.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照与相册路径
 */
public class CameraUtil {

	public static final int MEDIA_TYPE_VIDEO = 2;

	/** Opens the camera; the picture is written to outputUri and the result comes back with requestCode. */
	public static void captureImage(Activity activity, Uri outputUri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A file Uri for a new picture (type 1, .jpg) or video (type 2, .mp4) in Config.IMAGES_FOLDER,
	 * named by the time; null when the folder cannot be made.
	 */
	public static Uri getOutputMediaFileUri(Context context, int type) {
		File dir = new File(Config.IMAGES_FOLDER);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		String name = type == MEDIA_TYPE_VIDEO ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg";
		return Uri.fromFile(new File(dir, name));
	}

	/** 相册返回的Uri转路径: the media store's file path for a content Uri, the path of a file Uri. */
	public static String getImagePathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
