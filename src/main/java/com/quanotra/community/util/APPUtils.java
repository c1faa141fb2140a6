package com.quanotra.community.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * App-wide helpers: version, device address, screen width, picture paths and thumbnails.
 */
public class APPUtils {

    private static final String TAG = "APPUtils";
    /** Longest side of a picture compressed before upload. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /** Side of the square avatar thumbnail. */
    private static final int HEAD_SIDE = 300;

    /** versionName of the installed app, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of the installed app, or 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "package info: " + e);
            return null;
        }
    }

    /** The first IPv4 address of this device that is not a loopback address, or "". */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            L.e(TAG, "ip address: " + e);
        }
        return "";
    }

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The picture Uri of a picker or camera result whose Uri the content resolver could not
     * query: a file Uri is turned into its media store Uri when the media store knows the file.
     */
    public static Uri getUri(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{uri.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            L.e(TAG, "media store lookup: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /** The file path behind a file or media store Uri, or null when none can be found. */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            L.e(TAG, "path of " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A thumbnail of the picture at path, scaled and centre-cropped to width x height. When the
     * size is not known yet (a view not laid out), the picture is returned at its own aspect,
     * its longest side at most 1280 pixels. Null when the file cannot be decoded.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            return decodeSampled(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        }
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Compresses the picture at path into the cache folder for upload (longest side at most
     * 1280 pixels, JPEG) and returns the new file's path; the original path when that fails.
     */
    public static String getCacheImageThumbnail(Context context, String path) {
        Bitmap bitmap = decodeSampled(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        if (bitmap != null) {
            float scale = Math.min(1f, (float) UPLOAD_MAX_SIDE
                    / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        return saveToCache(context, bitmap, "upload_", path);
    }

    /**
     * Makes the square avatar thumbnail of the picture at path in the cache folder and returns
     * its path; the original path when that fails.
     */
    public static String getHeadImageThumbnail(Context context, String path) {
        return saveToCache(context, getImageThumbnail(path, HEAD_SIDE, HEAD_SIDE), "head_", path);
    }

    /** Decodes path subsampled by a power of two so that it still covers width x height. */
    private static Bitmap decodeSampled(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String saveToCache(Context context, Bitmap bitmap, String prefix, String path) {
        if (bitmap == null) {
            return path;
        }
        File dir = new File(context.getCacheDir(), "images");
        File file = new File(dir, prefix + Integer.toHexString(path.hashCode()) + ".jpg");
        OutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return path;
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out) ? file.getAbsolutePath() : path;
        } catch (IOException e) {
            L.e(TAG, "thumbnail of " + path + ": " + e);
            return path;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
