package com.quanotra.community.framework.view.select;

/** 搜索过滤token */
public class SortToken {
	// 简拼，首字母缩写
	public String simpleSpell = "";
	// 全拼
	public String wholeSpell = "";
	// 中文名
	public String chName = "";
}
