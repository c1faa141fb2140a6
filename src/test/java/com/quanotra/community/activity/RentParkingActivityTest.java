/*
 * Drives the parking-stall rental screens under Robolectric against canned backend answers. It
 * covers the stall list with paging, dialling and details; the publish form with its verification
 * code, photo and price check; and the owner's own stalls with their swipe menu. Each test
 * registers answers per request path, builds each activity by hand from the intent the previous
 * screen started, and reads requests back with Backend.lastBody. Backend.idleUntil waits out the
 * asynchronous loads.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.quanotra.community.activity.RentHouseActivityTest.picture;
import static com.quanotra.community.activity.RentHouseActivityTest.row;
import static com.quanotra.community.activity.RentHouseActivityTest.stored;
import static com.quanotra.community.activity.RentHouseActivityTest.swipeOpen;
import static com.quanotra.community.activity.RentHouseActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentParkingActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Owner");
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        // With n = 0 the list answers an empty resultList, so tests that need stalls register
        // their own answer before building the screen.
        Backend.answer("sr/rent/getRentCpList", stalls(1, 0));
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /**
     * Builds a list answer for stalls first to first + n - 1: rentId c<i>, cpName B-<i>, price
     * 300, a mobile ending in i % 10, and a status text that differs only for i == 2. For example,
     * stalls(11, 1) gives one stall, c11, whose mobile is 13700000001 because 11 % 10 is 1.
     */
    static String stalls(int first, int n) {
        StringBuilder list = new StringBuilder();
        for (int i = first; i < first + n; i++) {
            list.append(i == first ? "" : ",").append("{\"rentId\":\"c").append(i).append("\",\"rentTitle\":\"Stall ")
                    .append(i).append("\",\"cpName\":\"B-").append(i).append("\",\"rentPrice\":\"300\",\"mobile\":\"1370000000")
                    .append(i % 10).append("\",\"status\":\"").append(i == 2 ? "已出租" : "未出租").append("\"}");
        }
        return "{\"resultCode\":1,\"resultList\":[" + list + "]}";
    }

    @Test
    public void theStallListLoadsMoreCallsAndOpensAStallsDetails() {
        Backend.answer("sr/rent/getRentCpList", stalls(1, 10));
        Backend.answer("sr/rent/getRentCpInfo", "{\"resultCode\":1,\"resultEntity\":{\"rentTitle\":\"Covered stall\","
                + "\"cpName\":\"B-3\",\"rentPrice\":\"300\",\"mobile\":\"13733334444\",\"imgurl\":[\"http://assets.example/c.png\"]}}");
        RentParkingActivity activity = Robolectric.buildActivity(RentParkingActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Ten stalls give 11 rows, so the list holds one row beyond the stalls, and item positions
        // run one above row indexes.
        Backend.idleUntil(() -> list.getCount() == 11);
        assertEquals("300 元/月", ((TextView) row(list, 0).findViewById(R.id.tv_rentPrice)).getText().toString());
        row(list, 0).findViewById(R.id.imgBut_boda).performClick();
        // Row 0 is c1, so the dialled number is 1370000000 followed by 1 % 10.
        assertEquals("tel:13700000001", shadowOf(activity).getNextStartedActivity().getDataString());

        // The next page answers only c11, and scrolling the pull list to its end loads it, so the
        // count goes from 11 to 12.
        Backend.answer("sr/rent/getRentCpList", stalls(11, 1));
        PullToRefreshListView pull = activity.findViewById(R.id.pull_refresh_parking_list);
        Gestures.scrollToEnd(pull);
        Backend.idleUntil(() -> list.getCount() == 12);

        // Row 10 is the view of c11, clicked at list position 11 with id 10; the started intent
        // carries that rentId as simpleParam.
        list.performItemClick(row(list, 10), 11, 10);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("c11", open.getStringExtra("simpleParam"));
        ParkingDetailsActivity details = Robolectric.buildActivity(ParkingDetailsActivity.class, open).setup().get();
        TextView name = details.findViewById(R.id.tv_cpName);
        Backend.idleUntil(() -> name.length() > 0);
        // The details answer is fixed, so the name B-3 comes from it, while the request still
        // carried c11 from the intent.
        assertEquals("B-3", name.getText().toString());
        assertEquals("c11", Backend.lastBody("/getRentCpInfo").get("simpleParam").getAsString());
        details.findViewById(R.id.but_lianXiDuiFang).performClick();
        assertEquals("tel:13733334444", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void publishingAStallTakesAPhotoAndChecksThePrice() throws Exception {
        // The current asset is a carport, and its assetKind is what the verification-code request
        // sends.
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"p5\",\"assetKind\":\"Carport\",\"assetName\":\"B-5\","
                + "\"xqName\":\"Garden\"}", Assets.class);
        Backend.answer("sr/rent/getVerifyCode", "{\"resultCode\":1,\"resultMsg\":\"验证码已发送\"}");
        RentParkingActivity rent = Robolectric.buildActivity(RentParkingActivity.class).setup().get();
        rent.findViewById(R.id.imgbut_href1).performClick();
        ParkingReleaseActivity form = Robolectric.buildActivity(ParkingReleaseActivity.class,
                shadowOf(rent).getNextStartedActivity()).setup().get();
        // The code request waits for a confirm dialog; only after its positive button does the
        // request go out and its resultMsg come back as a toast.
        form.findViewById(R.id.ib_huoquyanzhengma).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Carport", Backend.lastBody("/getVerifyCode").getAsJsonObject("simpleArgs").get("assetKind").getAsString());

        form.findViewById(R.id.iv_paizhao).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The upload screen's start intent is kept so that its result can later be handed back to
        // the form under that intent.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ImageUploadActivity upload = Robolectric.buildActivity(ImageUploadActivity.class, pick).setup().get();
        GridView grid = upload.findViewById(R.id.gv_image_upload);
        // Storage is marked mounted before the grid tap, so the tap sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT names the file the capture should fill, and copying the sample picture
        // there plays the camera's part before RESULT_OK. Files.copy throws if that file already
        // exists.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(picture("shot.jpg")), Paths.get(output.getPath()));
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        upload.findViewById(R.id.but_queding).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        type(form, R.id.et_biaoti, "Covered stall");
        type(form, R.id.et_miaoshu, "Near the lift");
        type(form, R.id.et_yanzhengma, "1234");
        // Title, description and code are filled but the price is not, so publishing is refused
        // with a toast and sends no publish request.
        form.findViewById(R.id.but_fabu).performClick();
        assertEquals("价格为空!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/publishRentInfo"));

        type(form, R.id.et_jiage, "300");
        // With the price set, the photo file is moved aside, so publishing fails with a retry
        // toast and still sends nothing. Moving the file back lets the next attempt succeed.
        Files.move(Paths.get(output.getPath()), Paths.get(output.getPath() + ".away"));
        form.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(() -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.lastBody("/publishRentInfo"));
        Files.move(Paths.get(output.getPath() + ".away"), Paths.get(output.getPath()));
        form.findViewById(R.id.but_fabu).performClick();
        // Success finishes the form, and the body carries the stall item code, the price under the
        // key rentPirce, and the uploaded photo's address.
        Backend.idleUntil(form::isFinishing);
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        JsonObject sent = Backend.lastBody("/publishRentInfo");
        assertEquals("SrRentCP", sent.get("srItemCode").getAsString());
        assertEquals("300", sent.get("rentPirce").getAsString());
        String photo = sent.getAsJsonArray("reqPicUrlList").get(0).getAsString();
        Backend.idleUntil(() -> stored(photo).isFile());
    }

    @Test
    public void myStallsAreMarkedRentedOrWithdrawnThroughTheSwipeMenu() {
        // Two own stalls: c1 with the ordinary status, and c2 with the status text that stalls
        // gives i == 2.
        Backend.answer("sr/rent/getRentCpByMe", stalls(1, 2));
        Backend.answer("sr/rent/updateRentStatus", "{\"resultCode\":1}");
        RentParkingActivity rent = Robolectric.buildActivity(RentParkingActivity.class).setup().get();
        rent.findViewById(R.id.imgbut_href2).performClick();
        MyParkingReleaseHistoryActivity mine = Robolectric.buildActivity(MyParkingReleaseHistoryActivity.class,
                shadowOf(rent).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(android.R.id.list);
        Backend.idleUntil(() -> list.getCount() == 3);
        PullToRefreshListView pull = mine.findViewById(R.id.pull_refresh_house_list);

        // The first action in row 0's swipe menu marks c1 rented: its status becomes the same text
        // c2 already has, and the request names rentId c1.
        swipeOpen(pull, list, 0).getChildAt(0).performClick();
        TextView status = row(list, 0).findViewById(R.id.tv_status);
        Backend.idleUntil(() -> "已出租".equals(status.getText().toString()));
        assertEquals("c1", Backend.lastBody("/updateRentStatus").get("rentId").getAsString());

        // Row 1 is c2, which is already rented, and its menu has one action. That action asks for
        // confirmation, then sends rentStatus Revoke and drops the count from 3 to 2.
        ViewGroup menu = swipeOpen(pull, list, 1);
        assertEquals(1, menu.getChildCount());
        menu.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getCount() == 2);
        assertEquals("Revoke", Backend.lastBody("/updateRentStatus").get("rentStatus").getAsString());
        Gestures.scrollToEnd(pull);
        assertEquals("没有更多内容了!", ShadowToast.getTextOfLatestToast());
    }
}
