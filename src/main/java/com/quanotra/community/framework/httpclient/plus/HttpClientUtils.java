/*
 * Prepares the two pieces for a JSON HTTP request. One is a parameter set that always carries
 * clientId, channel, version and userIp. The other is a client whose requests declare a JSON
 * content type. Callers take the parameters from getBaseRequestParams, add their own, and send
 * them with a client from newClient.
 */
package com.quanotra.community.framework.httpclient.plus;

import android.content.Context;

import com.quanotra.community.entity.BaiDuPush;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.util.APPUtils;

import org.litepal.crud.DataSupport;

public class HttpClientUtils {

    public static RequestParams getBaseRequestParams(Context context) {
        RequestParams params = new RequestParams();
        // With the JSON streamer enabled, the parameters go out as a JSON body rather than as form
        // fields, which matches the Content-Type header that newClient sets.
        params.setUseJsonStreamer(true);

        // Uses the most recently stored push registration row. When no row is stored, clientId is
        // sent as an empty string, so the key is present on every request.
        BaiDuPush baiDuPush = DataSupport.findLast(BaiDuPush.class);

        if (baiDuPush != null) {
            params.put("clientId", baiDuPush.getUserId());
        } else {
            params.put("clientId", "");
        }
        params.put("channel", "ANDR");
        params.put("version", APPUtils.getVersionName(context));
        params.put("userIp", APPUtils.getIPAddress());

        return params;
    }

    public static AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        return client;
    }

}
