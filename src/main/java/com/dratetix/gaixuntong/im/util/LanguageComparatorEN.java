/*
 * Orders strings alphabetically ignoring case, so "apple" sorts before "Banana".
 */
package com.dratetix.gaixuntong.im.util;

import java.util.Comparator;

public class LanguageComparatorEN implements Comparator<String> {
	@Override
	public int compare(String o1, String o2) {
		return o1.compareToIgnoreCase(o2);

	}
}
