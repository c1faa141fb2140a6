/*
 * Filters a stored list of SortLetter entries by a search key, matching each entry's name and its
 * SortToken spellings. parseName builds such a token from a name and its spelled form.
 * initSortDatas must be called before search, because search reads the stored list.
 */
package com.quanotra.community.framework.view.select;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 搜索过滤器 */
public class SearchFilterUtil {

	private List<SortLetter> mSortList;

	String chReg = "[/u4e00-/u9fa5]+";

	private SearchFilterUtil() {
	}

	// returns a new instance on every call
	public static SearchFilterUtil getInstance() {
		int i = 0;
		SearchFilterUtil searchFilterUtil = null;
		if (i == 0) {
			synchronized (SearchFilterUtil.class) {
				if (i == 0) {
					searchFilterUtil = new SearchFilterUtil();
				}
			}
		}
		return searchFilterUtil;
	}

	public void initSortDatas(List<SortLetter> mSortList) {
		this.mSortList = mSortList;
	}

	public List<SortLetter> search(String key) {
		List<SortLetter> list = new ArrayList<SortLetter>();
		// An empty or null key returns every entry in a new list, so adding to or removing from
		// the result leaves the stored list unchanged.
		if (TextUtils.isEmpty(key)) {
			list.addAll(mSortList);
		} else {
			list.clear();
			for (SortLetter sortModel : mSortList) {
				if (sortModel.getName()
						.toLowerCase(Locale.CHINESE)
						.contains(key.toLowerCase(Locale.CHINESE))
						|| sortModel.sortToken.simpleSpell
								.toLowerCase(Locale.CHINESE).contains(
										key.toLowerCase(Locale.CHINESE))
						|| sortModel.sortToken.wholeSpell.toLowerCase(
								Locale.CHINESE).contains(
								key.toLowerCase(Locale.CHINESE))
						|| sortModel.sortToken.chName.toLowerCase(
								Locale.CHINESE).contains(
								key.toLowerCase(Locale.CHINESE))) {
					// Matching ignores case and tests for a substring; this check stops an entry
					// being added twice when the stored list repeats it.
					if (!list.contains(sortModel)) {
						list.add(sortModel);
					}
				}
			}
		}
		return list;
	}

	public SortToken parseName(String name, String simpleSpell) {
		SortToken sortToken = new SortToken();
		// Keeps only the capitals A-Z as initials: "ZhangSan" gives simpleSpell "ZS" and
		// wholeSpell "ZhangSan", since both fields start as empty strings.
		for (int i = 0; i < simpleSpell.length(); i++) {
			if (simpleSpell.substring(i, i + 1).matches("[A-Z]")) {
				sortToken.simpleSpell += simpleSpell.substring(i, i + 1);
			}
		}
		sortToken.wholeSpell += simpleSpell;
		sortToken.chName = name;
		return sortToken;
	}
}
