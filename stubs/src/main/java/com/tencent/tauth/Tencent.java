package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the QQ app, written for this project. Nothing leaves the device: each share is
 * recorded in {@link #SHARES} (a copy of its Bundle) and the listener is told on the main thread:
 * onComplete with {"ret":0}, or onError when the title or link is missing.
 */
public class Tencent {

    /** Error code reported for a share without title or link. */
    public static final int ERROR_PARAM = -6;

    /** Bundles of all shares, oldest first; tests read and clear it. */
    public static final List<Bundle> SHARES = Collections.synchronizedList(new ArrayList<Bundle>());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Shares a link to a QQ friend; the result reaches the listener on the main thread. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final Bundle share = params == null ? new Bundle() : new Bundle(params);
        SHARES.add(share);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(share.getString(QQShare.SHARE_TO_QQ_TITLE))
                        || TextUtils.isEmpty(share.getString(QQShare.SHARE_TO_QQ_TARGET_URL))) {
                    listener.onError(new UiError(ERROR_PARAM, "分享缺少标题或链接", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }
        });
    }

    /**
     * Passes an activity result from the QQ app to the listener; the stand-in starts no activity,
     * so there is never one to handle and this answers false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }
}
