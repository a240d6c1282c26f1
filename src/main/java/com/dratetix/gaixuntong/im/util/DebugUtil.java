package com.dratetix.gaixuntong.im.util;

/**
 * 调试工具。放置调试状态量
 */
public class DebugUtil {

	/**
	 * 调试标志杆。如果在调试阶段，设置为true，发布时设置为false
	 */
	public static final boolean DEBUG = true;
	
	
}
