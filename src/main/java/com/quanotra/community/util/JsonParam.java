/*
 * Catches the JSONException of the int and Object put overloads, prints its stack trace and
 * returns this, so these calls chain without try blocks.
 */
package com.quanotra.community.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: JSONObject whose put methods do not throw checked exceptions
 */
public class JsonParam extends JSONObject {

	@Override
	public JsonParam put(String name, int value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public JsonParam put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

}
