package com.dratetix.gaixuntong.im.util;

import android.text.TextUtils;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.Constant;

/**
 * 头像、图片地址。The server stores image paths absolute on its host ("/backji/files/head/a.jpg");
 * they are served from Config.APP_PATH_NO_FULL.
 */
public class HeadUtil {

	/** 默认头像：the name that lists treat as "no avatar". */
	public static String getHeadUrl() {
		return Constant.DEFAULT_HEAD;
	}

	/**
	 * A full URL, a local file:// one too, is kept as it is. An empty path or the default name gives
	 * "", so the image loader shows its empty-URI drawable.
	 */
	public static String getHeadUrl(String path) {
		if (TextUtils.isEmpty(path) || "null".equals(path) || Constant.DEFAULT_HEAD.equals(path)) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
			return path;
		}
		return Config.APP_PATH_NO_FULL + (path.startsWith("/") ? "" : "/") + path;
	}

	/** 消息列表头像：the stored head may already be a full URL (chat messages carry one). */
	public static String getMessageHeadUrl(String path) {
		return getHeadUrl(path);
	}
}
