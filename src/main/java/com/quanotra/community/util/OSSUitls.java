package com.quanotra.community.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads local pictures to the OSS bucket. Each upload returns at once the address the picture
 * will be served from and runs in the background; the caller's callback hears of it on the main
 * thread.
 */
public class OSSUitls {

    private static final String TAG = "OSSUitls";
    /** The storage service; objects are addressed path-style: endpoint/bucket/key. */
    private static final String ENDPOINT_HOST = "oss.community.example";
    private static final String ENDPOINT = "http://" + ENDPOINT_HOST;
    private static final String BUCKET = "community-images";
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /** Folders: 0 request photos, 1 avatars, 2 board and problem photos, 3 order-comment photos. */
    public static final String[] addressArr = {"request", "avatar", "board", "comment"};

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OSS oss;

    /** Hears how an upload goes; called on the main thread. */
    public interface OSSUploadCallback {
        void onProgress(PutObjectRequest request, long currentSize, long totalSize);

        void onSuccess(PutObjectRequest request, PutObjectResult result);

        void onFailure(PutObjectRequest request, ClientException clientException,
                       ServiceException serviceException);
    }

    /** Starts one upload per path into folder; returns their addresses in the same order. */
    public static List<String> asyncUploadFiles(OSSUploadCallback callback, List<String> paths,
                                                String folder) {
        List<String> urls = new ArrayList<String>();
        for (String path : paths) {
            urls.add(asyncUploadFile(callback, folder, path));
        }
        return urls;
    }

    /** Starts uploading the file at path into folder; returns the address it will have. */
    public static String asyncUploadFile(final OSSUploadCallback callback, String folder, String path) {
        OSS client = client(callback);
        String key = folder + "/" + UUID.randomUUID().toString().replace("-", "") + extension(path);
        PutObjectRequest put = new PutObjectRequest(BUCKET, key, path);
        if (callback != null) {
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(final PutObjectRequest request, final long current, final long total) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(request, current, total);
                        }
                    });
                }
            });
        }
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(request, result);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                L.e(TAG, "upload of " + request.getUploadFilePath() + " failed: "
                        + (clientException != null ? clientException : serviceException));
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(request, clientException, serviceException);
                        }
                    });
                }
            }
        });
        return client.presignPublicObjectURL(BUCKET, key);
    }

    private static synchronized OSS client(Object callback) {
        if (oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxErrorRetry(2);
            // Not a bucket-bound domain: keep the bucket in the path, on devices and hosts alike.
            conf.setCustomCnameExcludeList(Collections.singletonList(ENDPOINT_HOST));
            conf.setPathStyleAccessEnable(true);
            oss = new OSSClient(callback instanceof Context ? (Context) callback : application(),
                    ENDPOINT, new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
        }
        return oss;
    }

    /** The running application, for uploads started without a Context at hand. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to upload from", e);
        }
    }

    /** ".jpg"-style lower-case extension of the file at path, or "" when it has none. */
    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : "";
    }
}
