package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat app, written for this project. No request leaves the device: each one
 * passed to {@link IWXAPI#sendReq} is recorded in {@link #SENT_REQUESTS}. Shares are accepted when
 * the WeChat package is installed and carry a message; payments are never made (sendReq answers
 * false, the order stays unpaid).
 */
public final class WXAPIFactory {

    /** Package name of the WeChat app, looked up by isWXAppInstalled. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Every request handed to sendReq, oldest first; tests read and clear it. */
    public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The context is only kept (callers pass activities not yet attached). */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null) {
                    return false;
                }
                SENT_REQUESTS.add(req);
                if (req instanceof PayReq) {
                    return false;
                }
                return req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null
                        && isWXAppInstalled();
            }
        };
    }
}
