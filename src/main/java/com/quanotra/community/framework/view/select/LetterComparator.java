package com.quanotra.community.framework.view.select;

import java.util.Comparator;

/**
 * 字母排序
 * 
 */
public class LetterComparator implements Comparator<SortLetter> {

	@Override
	public int compare(SortLetter lhs, SortLetter rhs) {
		// "@" sorts before everything and "#" after everything; checks on both sides keep the
		// order symmetric; two equal letters are equal.
		if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
			return 0;
		} else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#")) {
			return -1;
		} else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@")) {
			return 1;
		} else {
			// Any other letters use plain String ordering, so uppercase sorts before lowercase.
			return lhs.getSortLetter().compareTo(rhs.getSortLetter());
		}
	}

}
