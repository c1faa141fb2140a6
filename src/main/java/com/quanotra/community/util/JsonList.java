/*
 * Extends JSONArray so that put(double) catches the JSONException for a non-finite value, prints
 * it and returns null; toJsonList copies a List element by element.
 */
package com.quanotra.community.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description:JSONArray 的封装，put(double) 不抛出受检异常
 */
public class JsonList extends JSONArray {

	@Override
	public JSONArray put(double value) {
		JSONArray obj = null;
		try {
			obj = super.put(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JsonList toJsonList(List<?> list){
		JsonList jList = new JsonList();
		for(Object obj:list){
			jList.put(obj);
		}
		return jList;
	}
	
}
