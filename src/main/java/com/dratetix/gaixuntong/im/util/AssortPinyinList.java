/*
 * Groups contacts in a HashList keyed by the uppercase first letter of their nickname, computed by
 * getFirstChar with pinyin4j for Chinese characters.
 */
package com.dratetix.gaixuntong.im.util;

import com.dratetix.gaixuntong.im.bean.ContactsBean;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 根据拼音进行匹配联系人
 */
public class AssortPinyinList {
	private HashList<String, ContactsBean> hashList;

	public AssortPinyinList() {
		hashList = new HashList<String, ContactsBean>(
				new HashList.KeySort<String, ContactsBean>() {
					
					@Override
					public String getKey(ContactsBean v) {

						return getFirstChar(v.getUserNickName());
					}

				});

	}

	// 获取汉字拼音的首字母
	public String getFirstChar(String value) {

		// An empty nickname makes charAt(0) throw.
		char first = value.charAt(0);
		String[] print = PinyinHelper.toHanyuPinyinStringArray(first);
		String pinyin = null;
		if (print == null) {
			if (first >= 'a' && first <= 'z') {
				// Subtracting 32 turns ASCII lowercase into uppercase, e.g. 'm' (109) becomes 'M'
				// (77).
				first -= 32;
			}
			if (first >= 'A' && first <= 'Z') {
				pinyin = String.valueOf(first);
			} else {
				// Digits, symbols and other non-Latin characters share the "#" group.
				pinyin = "#";
			}
		} else {
			// Takes the first letter of the first reading and uppercases it, so a character read
			// "zhang1" is grouped under 'Z'.
			pinyin = String.valueOf((char) (print[0].charAt(0) - 32));
		}
		if (pinyin == null) {
			pinyin = "?";
		}
		return pinyin;
	}

	public HashList<String, ContactsBean> getHashList() {
		return hashList;
	}

}
