/*
 * Tests the rental board for an owner. The room list pages in and filters by rent and room count,
 * and each row's call button dials the listed mobile. A room opens a details screen, and the
 * publish form uploads photos through ImageUploadActivity, asks for a verification code and sends
 * the room. The owner's own list marks rooms rented or withdrawn from a swipe menu. The shared
 * helpers build room answers, locate rows past the list's header, and drag rows open.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentHouseActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Owner");
        // An empty ad list and an empty room list by default, so tests that need rooms register
        // their own answer first.
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("sr/rent/getRentRoomList", rooms(1, 0));
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** n rooms from id "r{first}" on, as the list request answers them; room 2 is rented. */
    static String rooms(int first, int n) {
        StringBuilder list = new StringBuilder();
        for (int i = first; i < first + n; i++) {
            // No comma before the first entry, so the array stays valid JSON.
            list.append(i == first ? "" : ",").append("{\"rentId\":\"r").append(i).append("\",\"rentTitle\":\"Room ")
                    .append(i).append("\",\"rentPrice\":\"").append(1000 + i).append("\",\"mobile\":\"1390000000")
                    .append(i % 10).append("\",\"status\":\"").append(i == 2 ? "已出租" : "未出租").append("\"}");
        }
        return "{\"resultCode\":1,\"resultList\":[" + list + "]}";
    }

    @Test
    public void theListLoadsMoreFiltersByRentAndRoomsAndCalls() {
        Backend.answer("sr/rent/getRentRoomList", rooms(1, 10));
        RentHouseActivity activity = Robolectric.buildActivity(RentHouseActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Ten rooms plus one header row make 11.
        Backend.idleUntil(() -> list.getCount() == 11);
        assertEquals("Room 1", ((TextView) row(list, 0).findViewById(R.id.tv_rentTitle)).getText().toString());
        PullToRefreshListView pull = activity.findViewById(R.id.pull_refresh_house_list);
        // A failed load-more shows the server message. The next scroll still asks for page 2, so
        // the failure did not advance the page.
        Backend.answer("sr/rent/getRentRoomList", "{\"resultCode\":0,\"resultMsg\":\"服务繁忙\"}");
        Gestures.scrollToEnd(pull);
        Backend.idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        Backend.answer("sr/rent/getRentRoomList", rooms(11, 2));
        Gestures.scrollToEnd(pull);
        Backend.idleUntil(() -> list.getCount() == 13);
        assertEquals("2", Backend.lastBody("/getRentRoomList").get("page").getAsString());
        // The test expects a further scroll after the two-room page to give the no-more toast.
        Gestures.scrollToEnd(pull);
        assertEquals("没有更多内容了!", ShadowToast.getTextOfLatestToast());

        Backend.answer("sr/rent/getRentRoomList", rooms(21, 3));
        activity.findViewById(R.id.ll_zujin).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        // Rent choice at position 2 is sent as price "2".
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // Waits for a request that carries filters, since the first filter request is sent
        // asynchronously.
        Backend.idleUntil(() -> Backend.lastBody("/getRentRoomList").has("simpleArgs"));
        activity.findViewById(R.id.ll_tingshi).performClick();
        // Reuses the choices list from the first popup, relying on the room-count filter showing
        // in the same popup view. Position 3 is sent as room "3".
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        Backend.idleUntil(() -> Backend.lastBody("/getRentRoomList").getAsJsonObject("simpleArgs").has("room"));
        assertEquals("{\"price\":\"2\",\"room\":\"3\"}", Backend.lastBody("/getRentRoomList").get("simpleArgs").toString());
        // Choosing a filter restarts paging at page 1, with both filters kept.
        assertEquals("1", Backend.lastBody("/getRentRoomList").get("page").getAsString());
        Backend.idleUntil(() -> list.getCount() == 4);

        // Row 1 of rooms(21, 3) is r22, whose mobile ends in 22 % 10 = 2, so the dialed number is
        // 13900000002.
        row(list, 1).findViewById(R.id.imgBut_boda).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    /** The row view of adapter position p in a list with one header row. */
    static View row(ListView list, int p) {
        // Adds one for the header, then subtracts the first visible position, because getChildAt
        // indexes only rows on screen. For example, p = 0 with nothing scrolled is child 1.
        return list.getChildAt(p + 1 - list.getFirstVisiblePosition());
    }

    /** A small real picture in the app's files folder, as a picker returns its path. */
    static String picture(String name) throws Exception {
        // Writes an 8x8 RGB JPEG with ImageIO, so image decoding has a real file to read.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void aRoomsDetailsShowAndTheContactButtonCalls() {
        Backend.answer("sr/rent/getRentRoomList", rooms(1, 2));
        Backend.answer("sr/rent/getRentRoomInfo", "{\"resultCode\":1,\"resultEntity\":{\"rentTitle\":\"Sunny flat\","
                + "\"rentPrice\":\"1800\",\"roomArea\":\"85\",\"mobile\":\"13911112222\","
                + "\"imgurl\":[\"http://assets.example/a.png\",\"http://assets.example/b.png\"]}}");
        RentHouseActivity list = Robolectric.buildActivity(RentHouseActivity.class).setup().get();
        ListView rooms = list.findViewById(android.R.id.list);
        Backend.idleUntil(() -> rooms.getCount() == 3);
        // Adapter position 2 counts the header, so it is the second room, r2, whose id goes on as
        // simpleParam.
        rooms.performItemClick(row(rooms, 1), 2, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("r2", open.getStringExtra("simpleParam"));

        // Builds the details screen from the very intent the list started.
        HouseDetailsActivity details = Robolectric.buildActivity(HouseDetailsActivity.class, open).setup().get();
        TextView title = details.findViewById(R.id.tv_rentTitle);
        Backend.idleUntil(() -> title.length() > 0);
        assertEquals("Sunny flat", title.getText().toString());
        assertEquals("85", ((TextView) details.findViewById(R.id.tv_roomArea)).getText().toString());
        assertEquals("r2", Backend.lastBody("/getRentRoomInfo").get("simpleParam").getAsString());
        details.findViewById(R.id.but_lianXiDuiFang).performClick();
        assertEquals("tel:13911112222", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void aWithdrawnRoomShowsTheServersMessage() {
        Backend.answer("sr/rent/getRentRoomInfo", "{\"resultCode\":0,\"resultMsg\":\"房源已下架\"}");
        HouseDetailsActivity details = Robolectric.buildActivity(HouseDetailsActivity.class,
                new Intent().putExtra("simpleParam", "r9")).setup().get();
        Backend.idleUntil(() -> "房源已下架".equals(ShadowToast.getTextOfLatestToast()));
        // With the load refused there is no number, so the contact button starts nothing.
        details.findViewById(R.id.but_lianXiDuiFang).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void publishingARoomSendsItsFieldsPhotosAndTheOwnersCode() throws Exception {
        // The cached property must be set before the form opens, since the form shows its name and
        // the code request sends its id and kind.
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a7\",\"assetKind\":\"Room\",\"assetName\":\"3-101\","
                + "\"xqName\":\"Garden\"}", Assets.class);
        Backend.answer("sr/rent/getVerifyCode", "{\"resultCode\":1,\"resultMsg\":\"验证码已发送\"}");
        RentHouseActivity list = Robolectric.buildActivity(RentHouseActivity.class).setup().get();
        list.findViewById(R.id.imgbut_href1).performClick();
        HouseReleaseActivity form = Robolectric.buildActivity(HouseReleaseActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("3-101", ((TextView) form.findViewById(R.id.tv_zichanmingcheng)).getText().toString());

        form.findViewById(R.id.ib_huoquyanzhengma).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // simpleArgs holds only assetId and assetKind, not the name or the estate.
        assertEquals("{\"assetId\":\"a7\",\"assetKind\":\"Room\"}",
                Backend.lastBody("/getVerifyCode").get("simpleArgs").toString());

        form.findViewById(R.id.iv_paizhao).performClick();
        // Item 1 of the photo dialog starts ImageUploadActivity for a result; its intent is later
        // used to deliver that result back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ImageUploadActivity upload = Robolectric.buildActivity(ImageUploadActivity.class, pick).setup().get();
        GridView grid = upload.findViewById(R.id.gv_image_upload);
        for (String name : new String[]{"p1.jpg", "p2.jpg"}) {
            // The last grid cell is clicked each time, and it starts a gallery pick for one more
            // photo.
            grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
            Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(picture(name)))));
        }
        assertEquals("2张", ((TextView) upload.findViewById(R.id.id_title_center)).getText().toString());
        upload.findViewById(R.id.but_queding).performClick();
        // Hands the upload screen's result code and intent back to the form as its activity
        // result.
        shadowOf(form).receiveResult(pick, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        type(form, R.id.et_shi, "2");
        type(form, R.id.et_ting, "1");
        type(form, R.id.et_wei, "1");
        // "85." is expected to be sent as area "85".
        type(form, R.id.et_mianji, "85.");
        form.findViewById(R.id.ll_zhuangxiuxuanze).performClick();
        // Decoration choice at position 2 is sent as fitmentType "JZX".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(form, R.id.et_jiage, "1800");
        // A five-character title is refused with the minimum-length toast before any publish
        // request.
        type(form, R.id.et_biaoti, "Sunny");
        type(form, R.id.et_miaoshu, "Two rooms facing south");
        type(form, R.id.et_yanzhengma, "1234");
        form.findViewById(R.id.but_fabu).performClick();
        assertEquals("标题字数最少8个字", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/publishRentInfo"));

        type(form, R.id.et_biaoti, "Sunny flat by the park");
        // A missing photo file makes the upload fail, so publish is not sent; the file is then
        // rewritten and the retry succeeds.
        assertTrue(new File(form.getFilesDir(), "p1.jpg").delete());
        form.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(() -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.lastBody("/publishRentInfo"));
        picture("p1.jpg");
        form.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(form::isFinishing);
        assertEquals("租赁房屋发布成功!", ShadowToast.getTextOfLatestToast());
        JsonObject sent = Backend.lastBody("/publishRentInfo");
        assertEquals("85", sent.get("area").getAsString());
        assertEquals("JZX", sent.get("fitmentType").getAsString());
        assertEquals("a7", sent.get("assetId").getAsString());
        JsonArray photos = sent.getAsJsonArray("reqPicUrlList");
        assertEquals(2, photos.size());
        // Each sent photo URL must map to a stored file; the wait allows the file to appear after
        // the upload.
        for (int i = 0; i < 2; i++) {
            File file = stored(photos.get(i).getAsString());
            Backend.idleUntil(file::isFile);
        }
    }

    /** Where the stand-in keeps what was put at url, and serves from. */
    static File stored(String url) {
        return new File(System.getProperty("standin.data", "target/standin/data"), "files/" + url.replaceFirst("^https?://", ""));
    }

    /**
     * Sets the text directly, as typing into the field would end with.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void myRoomsAreMarkedRentedOrWithdrawnThroughTheSwipeMenuAndLoadMore() {
        Backend.answer("sr/rent/getRentRoomByMe", rooms(1, 10));
        RentHouseActivity rent = Robolectric.buildActivity(RentHouseActivity.class).setup().get();
        rent.findViewById(R.id.imgbut_href2).performClick();
        MyHouseReleaseHistoryActivity mine = Robolectric.buildActivity(MyHouseReleaseHistoryActivity.class,
                shadowOf(rent).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(android.R.id.list);
        // Ten rooms plus the header row make 11.
        Backend.idleUntil(() -> list.getCount() == 11);
        PullToRefreshListView pull = mine.findViewById(R.id.pull_refresh_house_list);
        Backend.answer("sr/rent/getRentRoomByMe", "{\"resultCode\":0,\"resultMsg\":\"服务繁忙\"}");
        Gestures.pullDown(pull);
        Backend.idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        Backend.answer("sr/rent/getRentRoomByMe", rooms(1, 10));
        Gestures.pullDown(pull);
        // The initial load, the failed refresh and this refresh make three requests.
        Backend.idleUntil(() -> Backend.requests().stream()
                .filter(r -> r.get("path").getAsString().endsWith("/getRentRoomByMe")).count() == 3);
        // Pumps frames until the refresh header, child 0, has collapsed to zero height, so later
        // row positions are stable.
        Backend.idleUntil(() -> {
            Gestures.frame();
            return list.getChildAt(0).getHeight() == 0;
        });

        Backend.answer("sr/rent/updateRentStatus", "{\"resultCode\":0,\"resultMsg\":\"稍后再试\"}");
        ViewGroup menu = swipeOpen(pull, list, 0);
        // r1 is not rented, so its menu has two buttons; r2 later has one.
        assertEquals(2, menu.getChildCount());
        View content = ((ViewGroup) row(list, 0)).getChildAt(1);
        assertTrue(content.getTranslationX() < 0);
        // A drag that does not move acts as a tap and closes the open menu; 300 ms lets the
        // slide-back finish.
        Gestures.drag(pull, 100, 20, 100, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, content.getTranslationX(), 0f);
        menu = swipeOpen(pull, list, 0);
        // The first button with a failing answer only shows the message. After the success answer,
        // r1 shows 已出租 and is sent as rentStatus "Rent".
        menu.getChildAt(0).performClick();
        Backend.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        Backend.answer("sr/rent/updateRentStatus", "{\"resultCode\":1}");
        swipeOpen(pull, list, 0).getChildAt(0).performClick();
        TextView status = row(list, 0).findViewById(R.id.tv_status);
        Backend.idleUntil(() -> "已出租".equals(status.getText().toString()));
        assertEquals("r1", Backend.lastBody("/updateRentStatus").get("rentId").getAsString());
        assertEquals("Rent", Backend.lastBody("/updateRentStatus").get("rentStatus").getAsString());

        menu = swipeOpen(pull, list, 1);
        assertEquals(1, menu.getChildCount());
        menu.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getCount() == 10);
        assertEquals("r2", Backend.lastBody("/updateRentStatus").get("rentId").getAsString());
        assertEquals("Revoke", Backend.lastBody("/updateRentStatus").get("rentStatus").getAsString());

        Backend.answer("sr/rent/getRentRoomByMe", rooms(11, 1));
        Gestures.scrollToEnd(pull);
        Backend.idleUntil(() -> list.getCount() == 11);
        // Load-more after the change asks for page 2 and appends one room.
        assertEquals("2", Backend.lastBody("/getRentRoomByMe").get("page").getAsString());
    }

    /** Drags row p of a swipe-menu list to the left; answers the menu it opened. */
    static ViewGroup swipeOpen(View pull, ListView list, int p) {
        View row = row(list, p);
        float y = list.getTop() + row.getTop() + row.getHeight() / 2f;
        Gestures.drag(pull, pull.getWidth() - 10, y, 10, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (ViewGroup) ((ViewGroup) row(list, p)).getChildAt(0);
    }
}
