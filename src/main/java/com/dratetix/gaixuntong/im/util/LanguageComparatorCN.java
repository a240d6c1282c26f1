package com.dratetix.gaixuntong.im.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 中文拼音排序: each Chinese character is compared by its first pinyin reading, other characters
 * by themselves, case-insensitively; so "张三" sorts as "zhang1san1" between "Y" and "Zo".
 */
public class LanguageComparatorCN implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return toPinyin(lhs).compareToIgnoreCase(toPinyin(rhs));
	}

	private static String toPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
