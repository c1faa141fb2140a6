package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics service, written for this project: accepts the calls the app makes
 * and sends nothing.
 */
public final class StatService {

    private StatService() {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
