/*
 * Drives the repair, complaint, enquiry and praise screens from start to finish under Robolectric,
 * with a signed-in resident and canned server replies prepared before each test. Each screen is
 * opened from the same intent the home page builds, and the test waits for the office's score to
 * load. Photos are added through the grid's add tile, one from the album picker and one from the
 * camera, and the test hands both results back by hand. submit then types the text, presses the
 * button and checks the recorded request body, including that each photo URL it names can be
 * fetched. The last two tests loop over JOBS to run the no-asset path and the refuse-then-retry
 * path on all four screens.
 */
package com.quanotra.community.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.Property;
import com.quanotra.community.framework.photopicker.PhotoPickerActivity;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Repair, complaint, enquiry and praise: text, photos, the office's score, comments and phone. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestActivitiesTest {

    @Before
    public void setUp() {
        // tearDown signs out again, so each test starts from a fresh sign-in.
        Resident.signIn("Owner");
        // Camera capture needs mounted storage. withoutAMemoryCardNoPhotoIsTaken overrides this
        // with removed storage to reach the refusal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gson gson = new Gson();
        // The screens read the office from this cache field. Its name is checked in open, and its
        // personMobile becomes the tel: URI that the dial button starts.
        APPCache.property = gson.fromJson("{\"name\":\"Garden Office\",\"img\":\"\",\"personMobile\":\"0571-888\","
                + "\"address\":\"Gate 1\"}", Property.class);
        // The cached house supplies the assetId r101 that submit expects in each body, and the
        // name shown after choosing a personal repair. aRequestGoesWithoutAnAsset clears it.
        APPCache.assets = gson.fromJson("{\"assetId\":\"r101\",\"assetKind\":\"House\",\"assetName\":\"Block 1 Room 101\"}", Assets.class);
        // Every screen asks for its score when it opens. open waits for this reply's count of 12
        // and checks the 4.5 average on the rating bar.
        Backend.answer("sr/getSrItemScore", "{\"resultCode\":1,\"resultEntity\":{\"rspAvscore\":\"4.5\",\"rspCount\":\"12\"}}");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** The screen as the home page's service tile opens it. */
    private static <T extends Activity> T open(Class<T> type, String itemCode) {
        // serviceToIntent maps the item code to a screen. The assertion checks that mapping for
        // each code before the screen is built from that same intent.
        Intent intent = BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), itemCode).putExtra("itemCode", itemCode);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The score arrives asynchronously, so the looper runs until the count text shows 12
        // instead of asserting straight after setup.
        Backend.idleUntil(() -> "12".equals(((TextView) activity.findViewById(R.id.tv_comment_count)).getText().toString()));
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rb_xingji)).getRating(), 0.01f);
        assertEquals("Garden Office", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The score request must carry the screen's own item code as simpleParam, for example
        // SrRepair on the repair screen.
        assertEquals(itemCode, Backend.lastBody("/getSrItemScore").get("simpleParam").getAsString());
        return activity;
    }

    /**
     * Writes a real 40 by 30 PNG into the app's files directory, so the screens get a decodable
     * image wherever they expect a path.
     */
    private static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Finds the add tile, which is the first adapter item equal to "000000", clicks it and picks
     * an entry from the dialog that opens. addPhotos shows that entry 1 leads to the album picker
     * and entry 0 to the camera.
     */
    private static void tapAddTile(Activity activity, int gridId, int item) {
        GridView grid = activity.findViewById(gridId);
        Gestures.frame();
        int tile = 0;
        while (!"000000".equals(grid.getAdapter().getItem(tile))) {
            tile++;
        }
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Adds one photo from the picker and one from the camera, as the user does through the add tile. */
    static void addPhotos(Activity activity, int gridId) throws Exception {
        // Entry 1 opens the photo picker. Its result is delivered by hand, with one file path
        // under select_result.
        tapAddTile(activity, gridId, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(12, pick.getIntExtra("max_select_count", 0));
        // The picker asks for this permission to read the album; Android refuses it unless the manifest declares it.
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo("picked.png").getPath()))));

        // Entry 0 opens the camera. The screen names its output file in EXTRA_OUTPUT, so a real
        // PNG is moved to that path before RESULT_OK is returned with no data intent.
        tapAddTile(activity, gridId, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(photo("shot.png").renameTo(shot));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Three items are the two added photos plus the add tile, which tapAddTile had to find
        // again for the second photo.
        assertEquals(3, ((GridView) activity.findViewById(gridId)).getAdapter().getCount());
    }

    /** Types the text, submits and checks the request the server took, photos included. */
    private static JsonObject submit(Activity activity, String path, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        activity.findViewById(R.id.bt_submit).performClick();
        // The test waits until the screen is finishing and a body has been recorded, so it never
        // reads a half-done submit.
        Backend.idleUntil(() -> activity.isFinishing() && Backend.lastBody(path) != null);
        JsonObject body = Backend.lastBody(path);
        assertEquals(text, body.get("reqMsg").getAsString());
        assertEquals("13800000000", body.get("phone").getAsString());
        assertEquals("r101", body.get("assetId").getAsString());
        // reqPicUrlList is read as an array and must hold two URLs, one for each photo that
        // addPhotos added.
        JsonArray urls = new Gson().fromJson(body.get("reqPicUrlList").toString(), JsonArray.class);
        assertEquals(2, urls.size());
        for (int i = 0; i < 2; i++) {
            String url = urls.get(i).getAsString();
            // Each URL must sit under the request image folder and must return at least one byte.
            // This shows both uploads finished before the apply call went out.
            assertTrue(url, url.startsWith("http://oss.community.example/community-images/request/"));
            assertTrue(url, served(url));
        }
        return body;
    }

    /** Whether the stand-in serves something at url. */
    static boolean served(String url) throws IOException {
        // A URL that cannot be opened throws IOException and fails the test. A stream that opens
        // but reads -1 straight away counts as not served.
        try (InputStream in = new URL(url).openStream()) {
            return in.read() >= 0;
        }
    }

    @Test
    public void aPersonalRepairGoesWithItsTextAndPhotosAndTheOfficeIsCalledOrItsCommentsRead() throws Exception {
        Backend.answer("sr/repair/apply", "{\"resultCode\":1}");
        RepairActivity activity = open(RepairActivity.class, "SrRepair");
        // The dial button must place a direct ACTION_CALL to the office's number, not just open
        // the dialer.
        activity.findViewById(R.id.dial).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-888", call.getDataString());
        // Tapping the comment count opens the comment list for this item code, with the list
        // endpoint passed as the url extra.
        activity.findViewById(R.id.tv_comment_count).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("SrRepair", comments.getStringExtra("notifyId"));
        assertEquals("https://api.example/rest/sr/getSrItemCommentList", comments.getStringExtra("url"));

        // Choosing the private option shows the cached house's name and makes the request a
        // PersonalRepair, as the body checks below confirm.
        activity.findViewById(R.id.bt_private).performClick();
        assertEquals("Block 1 Room 101", ((TextView) activity.findViewById(R.id.tv_assets_name)).getText().toString());
        addPhotos(activity, R.id.gv_image_upload);
        JsonObject body = submit(activity, "/repair/apply", "The tap drips");
        assertEquals("PersonalRepair", body.get("srItemType").getAsString());
        assertEquals("SrRepair", body.get("srItemCode").getAsString());
    }

    @Test
    public void aComplaintGoesWithItsTextAndPhotos() throws Exception {
        Backend.answer("sr/complaint/apply", "{\"resultCode\":1}");
        ComplaintsActivty activity = open(ComplaintsActivty.class, "SrComplaint");
        // Submitting with no text is refused with a toast before any photo is added.
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        addPhotos(activity, R.id.gv_image_upload);
        submit(activity, "/complaint/apply", "Noise at night");
        // The success toast can appear after the screen starts finishing, so the looper keeps
        // running until it shows.
        Backend.idleUntil(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEnquiryGoesWithItsTextAndPhotos() throws Exception {
        Backend.answer("sr/enquiry/apply", "{\"resultCode\":1}");
        ConsultActivity activity = open(ConsultActivity.class, "SrEnquiry");
        assertEquals("Block 1 Room 101", ((TextView) activity.findViewById(R.id.tv_assets_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_content)).setText("Why?");
        activity.findViewById(R.id.bt_submit).performClick();
        // The four characters of "Why?" are below the minimum the toast names, so the enquiry is
        // refused.
        assertEquals("咨询内容不能少于5个", ShadowToast.getTextOfLatestToast());
        addPhotos(activity, R.id.gv_image_upload);
        submit(activity, "/enquiry/apply", "When is the gym open?");
    }

    @Test
    public void praiseGoesWithItsTextAndPhotos() throws Exception {
        Backend.answer("sr/praise/apply", "{\"resultCode\":1}");
        PraiseActivty activity = open(PraiseActivty.class, "SrPraise");
        ((EditText) activity.findViewById(R.id.et_content)).setText("Great");
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("表扬内容不能少于5个", ShadowToast.getTextOfLatestToast());
        // The refused praise sends nothing, so no body is recorded for its path.
        assertNull(Backend.lastBody("/praise/apply"));
        addPhotos(activity, R.id.gv_image_upload);
        submit(activity, "/praise/apply", "Thanks to the night guard");
    }

    @Test
    public void withoutAMemoryCardNoPhotoIsTaken() {
        // Storage is marked removed before the screen opens. Choosing the camera entry then shows
        // the no-card toast and starts no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RepairActivity activity = open(RepairActivity.class, "SrRepair");
        tapAddTile(activity, R.id.gv_image_upload, 0);
        assertEquals("内存卡不存在!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each row holds a screen class, its item code and the path segment of its apply endpoint, for
     * example repair for sr/repair/apply.
     */
    private static final Object[][] JOBS = {{RepairActivity.class, "SrRepair", "repair"}, {ComplaintsActivty.class, "SrComplaint", "complaint"},
            {ConsultActivity.class, "SrEnquiry", "enquiry"}, {PraiseActivty.class, "SrPraise", "praise"}};

    @Test
    @SuppressWarnings("unchecked")
    public void aRequestGoesWithoutAnAsset() {
        // With no cached house, all four screens must still submit, and the body must leave out
        // assetId altogether.
        APPCache.assets = null;
        for (Object[] job : JOBS) {
            Backend.answer("sr/" + job[2] + "/apply", "{\"resultCode\":1}");
            Activity activity = open((Class<? extends Activity>) job[0], (String) job[1]);
            ((EditText) activity.findViewById(R.id.et_content)).setText("When is the gym open?");
            activity.findViewById(R.id.bt_submit).performClick();
            Backend.idleUntil(activity::isFinishing);
            assertNull(Backend.lastBody("/" + job[2] + "/apply").get("assetId"));
        }
    }

    /** A refused request or a failed photo upload keeps the screen; the request goes once its photos are up. */
    @Test
    @SuppressWarnings("unchecked")
    public void theRequestGoesWithItsPhotosUpAndTheScreenClosesOnlyOnSuccess() throws Exception {
        // Each screen gets three submits: one refused by the server, one whose photo upload fails,
        // and one that succeeds.
        for (Object[] job : JOBS) {
            String path = "/" + job[2] + "/apply";
            // A resultCode of 0 makes the screen toast the resultMsg and stay open.
            Backend.answer("sr" + path, "{\"resultCode\":0,\"resultMsg\":\"稍后再试\"}");
            Activity activity = open((Class<? extends Activity>) job[0], (String) job[1]);
            addPhotos(activity, R.id.gv_image_upload);
            ((EditText) activity.findViewById(R.id.et_content)).setText("See the photos");
            activity.findViewById(R.id.bt_submit).performClick();
            Backend.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // The short sleep and an extra idle give a delayed finish the chance to run before the
            // test asserts that the screen is still open.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            // Deleting the picked file makes its upload fail. The screen then toasts the retry
            // message without posting, so the apply path still has only the one refused request.
            assertTrue(new File(activity.getFilesDir(), "picked.png").delete());
            activity.findViewById(R.id.bt_submit).performClick();
            Backend.idleUntil(() -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, Backend.requests().stream().filter(r -> r.get("path").getAsString().endsWith(path)).count());
            // The grid keeps both photos and the add tile after the failure, so the retry reuses
            // them.
            assertEquals(3, ((GridView) activity.findViewById(R.id.gv_image_upload)).getAdapter().getCount());
            // Writing the file back and switching the reply to success lets submit run its full
            // check, including both uploaded URLs.
            photo("picked.png");
            Backend.answer("sr" + path, "{\"resultCode\":1}");
            submit(activity, path, "See the photos");
        }
    }
}
