/*
 * Exercises the main tabbed screen. The tests cover tab switching with double back to exit,
 * re-initialising the bottom bar, the update check, and logout on an expired session. The update
 * check must download a newer package only on Wi-Fi and offer it on a later start. setUp saves an
 * owner through LitePal, caches it, and scripts empty replies for the lists the tabs load.
 * tearDown clears every APPCache field the tests touch. openWithUpdate works with the background
 * version check by polling the recorded requests and swapping the reply between two asks on the
 * same path.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.Property;
import com.quanotra.community.entity.User;
import com.quanotra.community.fragment.HomePageFragment;
import com.quanotra.community.fragment.MyselfFragment;
import com.quanotra.community.fragment.ServiceFragment;
import com.quanotra.community.fragment.WeQuanFragment;
import com.quanotra.community.framework.view.BottomNavigationBar;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the package URL named in the second getParamsValue reply; its host and path reappear
     * under Backend.DATA as the file the download copies.
     */
    private static final String PACKAGE = "http://files.community.example/app/community.apk";

    @Before
    public void setUp() {
        Backend.reset();
        // The user is saved to the database as well as cached, so the expired-session test can
        // check that the row is deleted.
        new Gson().fromJson("{\"tokenId\":\"tk\",\"userType\":\"Owner\",\"xqId\":\"x1\",\"xqName\":\"Garden\"}", User.class).save();
        APPCache.user = DataSupport.findLast(User.class);
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("index/getIndexSrItem", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("sr/getSrItemByKind", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("inf/bbs/getBbsPostList", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("user/getOrderStatus", "{\"resultCode\":1,\"resultEntity\":{\"payNum\":1}}");
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.assets = null;
        APPCache.property = null;
        APPCache.userInfo = null;
        APPCache.fragments.clear();
    }

    /**
     * The isUpdate extra is passed as given; the update tests pass true and expect the version
     * check to run.
     */
    private MainActivity open(boolean isUpdate) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isUpdate", isUpdate)).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // Returns the first fragment that is not hidden, or null if all are hidden; tabs stay in
        // the manager and are toggled, which the size check of 4 relies on.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theFourTabsSwitchAndBackTwiceExits() {
        MainActivity main = open(false);
        assertTrue(shown(main) instanceof HomePageFragment);
        int[] tabs = {R.id.service, R.id.weiquan, R.id.self, R.id.home};
        Class<?>[] pages = {ServiceFragment.class, WeQuanFragment.class, MyselfFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper commits the fragment transaction before the visible fragment
            // is checked.
            shadowOf(getMainLooper()).idle();
            assertEquals(pages[i], shown(main).getClass());
        }
        // After all four tabs are visited, each has one fragment; a second home page would make
        // this 5.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        // The first back press only shows a toast and leaves the activity running; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBarGivenItsRootAgainHoldsOneHomePage() {
        MainActivity main = open(false);
        ((BottomNavigationBar) main.findViewById(R.id.bnb)).addRootLayout(R.id.root).initialize();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Starts the screen with "isUpdate" while the server names version 2 and then the package:
     * both come from one path, so its answer changes once the version has been asked, before the
     * main looper runs the reply.
     */
    private MainActivity openWithUpdate() throws InterruptedException {
        // The first answer carries version 2 in resultMsg.
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"2\"}");
        long asked = versionAsks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isUpdate", true)).create();
        // Polls from the test thread until the version request is recorded, then waits 300 ms so
        // that request has its reply before the answer switches to PACKAGE for the next ask.
        while (versionAsks() == asked) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"" + PACKAGE + "\"}");
        // Only create ran before the swap; the rest of the lifecycle follows once the package
        // answer is set.
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static long versionAsks() {
        // Counts every recorded request whose path ends with /getParamsValue since the last reset.
        return Backend.requests().stream().filter(r -> r.get("path").getAsString().endsWith("/getParamsValue")).count();
    }

    @Test
    public void aNewerVersionIsDownloadedOnWifiOnlyAndOfferedAtTheNextStart() throws Exception {
        // This file is placed under Backend.DATA at the package URL's host and path; the Wi-Fi
        // download is expected to copy its bytes into community.apk.
        File stored = new File(Backend.DATA,
                "files/files.community.example/app/community.apk");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "not really a package".getBytes());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("communityVersion", Context.MODE_PRIVATE);
        File apk = new File(Environment.getExternalStorageDirectory(), "community.apk");

        // On the first start there is no Wi-Fi, so the check only sets isUpdating and must not
        // write community.apk to external storage.
        openWithUpdate();
        Backend.idleUntil(() -> sp.getBoolean("isUpdating", false));
        assertEquals("SYS.APP.DOWNURL", Backend.lastBody("/getParamsValue").get("simpleParam").getAsString());
        assertFalse(apk.exists());
        // An old file is put in place so the Wi-Fi download has to overwrite it.
        Files.write(apk.toPath(), "old".getBytes());

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is now reported, so the second start downloads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openWithUpdate();
        // isInstall 2 marks a finished download; the copied bytes must match the stored file, and
        // isUpdating must be cleared.
        Backend.idleUntil(() -> sp.getInt("isInstall", -1) == 2);
        assertEquals("not really a package", new String(Files.readAllBytes(apk.toPath())));
        assertFalse(sp.getBoolean("isUpdating", true));

        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"2\"}");
        // The third start has only the version answer set, and the downloaded package is offered
        // in a dialog.
        open(true);
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新的版本更新,更新后体验更多内容哦!", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The package is installed only when it is an archive of this app signed like it.
        assertEquals("安装包校验失败!", ShadowToast.getTextOfLatestToast());
        // After the failed check the file is deleted and isInstall is reset to -1.
        assertFalse(apk.exists());
        assertEquals(-1, sp.getInt("isInstall", 0));
    }

    @Test
    public void anExpiredSessionLogsOutToTheLogIn() {
        // Non-null property and assets are set so the test can see the logout clear them.
        APPCache.property = new Property();
        APPCache.assets = new Assets();
        // resultCode -3 from the version check is treated as an expired session.
        Backend.answer("public/getParamsValue", "{\"resultCode\":-3}");

        MainActivity main = open(true);
        Backend.idleUntil(main::isFinishing);

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must start as a new task with the old task cleared, so back cannot
        // return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(APPCache.user);
        assertNull(APPCache.property);
        assertNull(APPCache.assets);
        // The User row saved in setUp must be deleted too.
        assertNull(DataSupport.findLast(User.class));
    }
}
