/*
 * Static fields shared across the whole app process hold the logged-in user's data, plus fragments
 * and activities registered under string keys; any class can read or replace them.
 */
package com.quanotra.community.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.Property;
import com.quanotra.community.entity.ShipAddress;
import com.quanotra.community.entity.User;
import com.quanotra.community.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class APPCache {
	public static User user;
	public static Assets assets;
	public static Property property;
	public static ShipAddress shipAddress;

	public static Map<String, Fragment> fragments = new HashMap<>();

	public static UserInfo userInfo;

	public static Map<String, Activity> payActivity = new HashMap<>();
}
