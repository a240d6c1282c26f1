package com.dratetix.gaixuntong.im.util;

import java.io.File;

public class FileUtil {

	/** 创建目录（含上级目录）; true when the folder exists afterwards. */
	public static boolean createFileDir(String dirPath) {
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}
}
