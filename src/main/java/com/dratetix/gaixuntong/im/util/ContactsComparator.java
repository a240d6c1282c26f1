package com.dratetix.gaixuntong.im.util;

import com.dratetix.gaixuntong.im.bean.ContactsBean;

import java.util.Comparator;

/**
 * 联系人排序 by nickname in pinyin order (see LanguageComparatorCN); a null nickname counts as "".
 */
public class ContactsComparator implements Comparator<ContactsBean> {

	private final LanguageComparatorCN cnSort = new LanguageComparatorCN();

	@Override
	public int compare(ContactsBean lhs, ContactsBean rhs) {
		String l = lhs.getUserNickName() == null ? "" : lhs.getUserNickName();
		String r = rhs.getUserNickName() == null ? "" : rhs.getUserNickName();
		return cnSort.compare(l, r);
	}
}
