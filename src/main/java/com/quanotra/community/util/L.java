/*
 * Wraps android.util.Log so that every level, with or without a Throwable, logs only while
 * Constans.DEBUG_MODE is true; because that flag is a compile-time constant, setting it to false
 * lets javac drop each call body.
 */
package com.quanotra.community.util;

import android.util.Log;

public class L {

	public static void e(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			// Appending "" turns a null msg into the text "null", so no null message is passed to
			// Log.
			Log.e(tag, msg + "");
		}
	}
	public static void d(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			Log.d(tag, msg + "");
		}
	}
	public static void i(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			Log.i(tag, msg + "");
		}

	}
	public static void v(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			Log.v(tag, msg + "");
		}

	}
	public static void w(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			Log.w(tag, msg + "");
		}

	}
	public static void wtf(String tag,String msg){
		if (Constans.DEBUG_MODE) {
			Log.wtf(tag, msg + "");
		}

	}
	/**
	 * Same gate as above, plus the Throwable, which Log prints as a stack trace after the message.
	 */
	public static void e(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.e(tag, msg + "",tr);
		}
	}
	public static void d(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.d(tag, msg + "",tr);
		}
	}
	public static void i(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.i(tag, msg + "",tr);
		}

	}
	public static void v(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.v(tag, msg + "",tr);
		}

	}
	public static void w(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.w(tag, msg + "",tr);
		}

	}
	public static void wtf(String tag,String msg,Throwable tr){
		if (Constans.DEBUG_MODE) {
			Log.wtf(tag, msg + "",tr);
		}

	}
}
