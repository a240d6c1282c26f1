package com.dratetix.gaixuntong.im.util;

import com.dratetix.gaixuntong.im.R;

public class ResourceUtil {

	/** 按名称取图片资源ID (R.drawable.name); -1 when there is no such drawable. */
	public static int getDrawableId(String name) {
		if (name == null || name.length() == 0) {
			return -1;
		}
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
