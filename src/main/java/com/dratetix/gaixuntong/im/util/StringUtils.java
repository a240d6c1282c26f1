package com.dratetix.gaixuntong.im.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True when the text holds an emoji: a supplementary-plane character or a BMP pictograph. */
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isSurrogate(c)
					|| (c >= 0x2600 && c <= 0x27BF) // 杂项符号、装饰符号
					|| (c >= 0x2B00 && c <= 0x2BFF) // 箭头、星形
					|| c == 0x200D || c == 0x20E3 || c == 0xFE0F) { // 连接符、键帽、变体选择符
				return true;
			}
		}
		return false;
	}

	/**
	 * 特殊字符转换 for display and copying: HTML entities back to their characters and carriage
	 * returns dropped (callers turn "\n" into "\r\n" afterwards). null gives "".
	 */
	public static String replaceSpecialChar(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\r", "").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ")
				.replace("&amp;", "&");
	}
}
