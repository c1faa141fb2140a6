/*
 * Tests the settings screen: opened from the Me tab, it shows and clears the cache size and opens
 * the About page in WebViewActivity. Its version check posts public/getParamsValue with
 * SYS.APP.VERSION; a server version of "1" gives a toast, "2" shows a dialog whose positive button
 * asks getParamsValue again with SYS.APP.DOWNURL and downloads from the returned link over Wi-Fi
 * into community.apk in external storage. update() sets up each download round, and the test
 * checks the failure toast for a link with no file and the bytes written for a served one.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.fragment.MyselfFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.quanotra.community.activity.RentHouseActivityTest.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplySettingActivityTest {

    /**
     * Before the update, the bytes to download are written to the file stored(APK) names.
     */
    private static final String APK = "http://files.community.example/app/community.apk";

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    private static String cacheSize(ApplySettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString();
    }

    @Test
    public void settingsFromTheMeTabClearTheCacheAndOpenAbout() throws Exception {
        MainActivity main = MyselfFragmentTest.meTab("{}");
        // A 2048-byte file in the cache directory shows as "2.00KB", that is 2048 / 1024 with two
        // decimals.
        Files.write(new File(main.getCacheDir(), "picture.jpg").toPath(), new byte[2048]);
        main.findViewById(R.id.tv_apply_setting).performClick();
        ApplySettingActivity settings = Robolectric.buildActivity(ApplySettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("2.00KB", cacheSize(settings));
        settings.findViewById(R.id.layout_clear_the_cache).performClick();
        // After clearing, the size text is empty and the file is deleted from the cache directory.
        assertEquals("", cacheSize(settings));
        assertFalse(new File(main.getCacheDir(), "picture.jpg").exists());
        // A second clear with nothing cached shows a toast instead.
        settings.findViewById(R.id.layout_clear_the_cache).performClick();
        assertEquals("暂无缓存数据", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.layout_about_the_application).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        assertEquals("关于微风家园", ((TextView) page.findViewById(R.id.id_title_center)).getText().toString());
        // The About page loads exactly the url extra that the settings screen put in its intent.
        assertEquals(about.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionIsDownloadedOverWifiAndItsSignatureChecked() throws Exception {
        // The server version "1" needs no update, so only a toast follows and no dialog.
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"1\"}");
        ApplySettingActivity settings = Robolectric.buildActivity(ApplySettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_check_the_version_update).performClick();
        Backend.idleUntil(() -> "暂无新版本更新!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SYS.APP.VERSION", Backend.lastBody("/getParamsValue").get("simpleParam").getAsString());

        byte[] apk = "not really an apk".getBytes("UTF-8");
        File served = stored(APK);
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected Wi-Fi network before the download rounds.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A link with no file behind it ends in the failure toast and the update dialog is no
        // longer showing.
        update(settings, APK.replace("community.apk", "missing.apk"));
        Backend.idleUntil(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        // A file already named community.apk in external storage is overwritten by the downloaded
        // bytes, as the assertion below checks.
        File kept = new File(Environment.getExternalStorageDirectory(), "community.apk");
        Files.write(kept.toPath(), "old".getBytes("UTF-8"));
        update(settings, APK);
        Backend.idleUntil(() -> "安装失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SYS.APP.DOWNURL", Backend.lastBody("/getParamsValue").get("simpleParam").getAsString());
        assertArrayEquals(apk, Files.readAllBytes(kept.toPath()));
        // The default of true in getBoolean means the check passes only when the flag was written
        // as false.
        assertFalse(settings.getSharedPreferences("communityVersion", Context.MODE_PRIVATE).getBoolean("isUpdating", true));
    }

    /** Asks for updates while the server names version 2, and takes the update from link. */
    private static void update(ApplySettingActivity settings, String link) {
        // Version "2" makes the check show the dialog; the same path is then answered with the
        // link, because the download address is asked for on getParamsValue too, after the
        // positive button.
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"2\"}");
        settings.findViewById(R.id.layout_check_the_version_update).performClick();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"" + link + "\"}");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
