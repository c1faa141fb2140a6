/*
 * Tests the renovation flow: the entry screen loads property info and ads, its form checks dates
 * and fields, then submits and hands the fees on to payment. Other tests cover the inspection list
 * with its photos and the plain payment screen. setUp signs in and queues an empty ad list, and
 * open() queues the property reply and waits for the notice text. pickDate works because
 * DatePicker months are zero-based, so month 5 is shown as June.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.OrderPay;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job: renovation: apply and go to payment, inspection records, the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class DecorateActivityTest {

    /**
     * Cancelling the picker after changing it must leave the date chosen earlier.
     */
    @Test
    public void cancellingTheDatePickerKeepsTheDateShown() {
        Activity form = Robolectric.buildActivity(DecorateCommitActivity.class, new Intent()).setup().get();
        // Month 5 is June because DatePicker counts months from zero.
        pickDate(form, R.id.layout_starttime, 2024, 5, 1);
        form.findViewById(R.id.layout_starttime).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date_picker)).updateDate(2024, 6, 1);
        // The picker is set to July, then cancelled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals("2024-06-01", ((TextView) form.findViewById(R.id.tv_starttime)).getText().toString());
    }

    @Before
    public void setUp() {
        Screens.login();
        // Every test starts with an empty ad reply, so the banner has nothing to show unless a
        // test queues ads.
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Opens the entry screen through the same service intent the app builds for the renovation
     * service, then waits for the reply to fill the notice text.
     */
    private Activity open(String fitmentInfo) {
        Backend.answer("sr/fitment/getFitmentInfoByAsset", fitmentInfo);
        Intent intent = BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrFitment");
        Activity decorate = Robolectric.buildActivity(DecorateActivity.class, intent).setup().get();
        TextView notice = decorate.findViewById(R.id.house_message);
        Backend.idleUntil(() -> notice.getText().length() > 0);
        return decorate;
    }

    private static void pickDate(Activity form, int row, int year, int month, int day) {
        form.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date_picker)).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handler update the form before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void anApplicationWithTheDefaultRubbishChoiceGoesToPaymentOfItsTwoFees() {
        // resultEntity carries the page URL that a tap on the notice opens, and otherMsg is the
        // notice text.
        Activity decorate = open("{\"resultCode\":1,\"resultEntity\":\"http://portal.example/zx\",\"otherMsg\":\"Apply first\"}");
        decorate.findViewById(R.id.house_message).performClick();
        assertEquals("http://portal.example/zx", shadowOf(decorate).getNextStartedActivity().getStringExtra("url"));
        decorate.findViewById(R.id.btn_ownerlist).performClick();
        Activity form = Robolectric.buildActivity(DecorateCommitActivity.class,
                shadowOf(decorate).getNextStartedActivity()).setup().get();
        // The property name shown on the form comes from the signed-in state, not from the reply.
        assertEquals("1-101", ((TextView) form.findViewById(R.id.tv_assets_name)).getText().toString());

        pickDate(form, R.id.layout_starttime, 2024, 5, 1);
        // Month 7 is August, so the end date is sent as 2024-08-31.
        pickDate(form, R.id.layout_endtime, 2024, 7, 31);
        type(form, R.id.edi_one, "12");
        type(form, R.id.edi_two, "3");
        type(form, R.id.edi_zxgs, "Bright Homes");
        type(form, R.id.edi_fzr, "Zhang San");
        type(form, R.id.edi_fzrphone, "13800000009");
        // Two fees come back, 500 and 80, which later make the order total of 580.
        Backend.answer("sr/fitment/commitFitment", "{\"resultCode\":1,\"resultList\":["
                + "{\"dueId\":\"d1\",\"itemId\":\"i1\",\"itemName\":\"Deposit\",\"dueAmount\":500},"
                + "{\"dueId\":\"d2\",\"itemId\":\"i2\",\"itemName\":\"Rubbish\",\"dueAmount\":80}]}");
        form.findViewById(R.id.btn_go).performClick();
        Backend.idleUntil(form::isFinishing);

        JsonObject body = Backend.lastBody("/commitFitment");
        // With the rubbish checkbox left alone, the default choice managementDo is sent.
        assertEquals("managementDo", body.get("rubbishClear").getAsString());
        assertEquals("2024-06-01", body.get("startDate").getAsString());
        assertEquals("2024-08-31", body.get("endDate").getAsString());
        assertEquals("Bright Homes", body.get("company").getAsString());
        assertEquals("a1", body.get("roomId").getAsString());
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // Type 5 tells the payment screen that the order comes from a renovation.
        assertEquals(5, pay.getIntExtra("type", 0));
        assertEquals("Rubbish", ((List<OrderPay>) pay.getSerializableExtra("data")).get(1).getItemName());
        // Each fee becomes one order detail: its itemId becomes entityId, and its dueId is listed
        // under fees.
        assertEquals("[{\"entityId\":\"i1\",\"fees\":[{\"dueId\":\"d1\"}]},{\"entityId\":\"i2\",\"fees\":[{\"dueId\":\"d2\"}]}]",
                pay.getStringExtra("orderDetails"));
        Backend.answer("order/initOrderInfo", "{\"resultCode\":1,\"resultEntity\":{\"orderAmount\":\"580\",\"payAmount\":\"580\",\"orderProms\":[]}}");
        Activity order = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        TextView total = order.findViewById(R.id.tv_actualamount);
        Backend.idleUntil(() -> total.getText().length() > 0);
        // The payable amount is shown with a currency sign before it.
        assertEquals("￥580", total.getText().toString());
        JsonObject orderValue = Backend.lastBody("/initOrderInfo").getAsJsonObject("orderValue");
        assertEquals("Payment", orderValue.get("sceneType").getAsString());
        assertEquals("i2", orderValue.getAsJsonArray("orderDetails").get(1).getAsJsonObject().get("entityId").getAsString());
    }

    @Test
    public void theFormAsksForTheDatesFirstAndTheOtherRubbishChoiceIsSent() {
        Activity form = Robolectric.buildActivity(DecorateCommitActivity.class, new Intent()).setup().get();
        // Dates are checked first, so an empty form shows the start-time toast.
        form.findViewById(R.id.btn_go).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.layout_starttime, 2024, 5, 1);
        pickDate(form, R.id.layout_endtime, 2024, 7, 31);
        form.findViewById(R.id.btn_go).performClick();
        // With both dates set, the first empty text field is the next to be reported, and no
        // request is sent yet.
        assertEquals("敲墙面积不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitFitment"));

        for (int id : new int[]{R.id.edi_one, R.id.edi_two, R.id.edi_zxgs, R.id.edi_fzr, R.id.edi_fzrphone}) {
            type(form, id, "1");
        }
        // Ticking check_zx switches the rubbish choice to discretionDo.
        form.findViewById(R.id.check_zx).performClick();
        // A failing reply shows its resultMsg and leaves the form open.
        Backend.answer("sr/fitment/commitFitment", "{\"resultCode\":0,\"resultMsg\":\"Already applied\"}");
        form.findViewById(R.id.btn_go).performClick();
        Backend.idleUntil(() -> "Already applied".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("discretionDo", Backend.lastBody("/commitFitment").get("rubbishClear").getAsString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPropertyThatMayNotApplyShowsWhyAndDisablesTheApplication() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://oss.community.example/a.jpg\"}]}");
        // resultCode -1 marks a property that may not apply right now.
        Activity decorate = open("{\"resultCode\":-1,\"otherMsg\":\"Works under way\"}");
        ViewPager banner = decorate.findViewById(R.id.slideshowView);
        Backend.idleUntil(() -> banner.getChildCount() > 0);
        // The ad has no link target, so tapping it starts nothing.
        banner.getChildAt(0).performClick();
        assertNull(shadowOf(decorate).getNextStartedActivity());
        assertEquals(View.VISIBLE, decorate.findViewById(R.id.zx_type).getVisibility());
        assertFalse(decorate.findViewById(R.id.btn_ownerlist).isEnabled());
        assertEquals("Works under way", ((TextView) decorate.findViewById(R.id.house_message)).getText().toString());
    }

    @Test
    public void withNoPropertyChosenTheApplicationAsksForOne() {
        // With no property cached, the form can be filled but submitting asks to bind a property
        // first.
        APPCache.assets = null;
        Activity decorate = Robolectric.buildActivity(DecorateActivity.class, new Intent()).setup().get();
        decorate.findViewById(R.id.btn_ownerlist).performClick();
        Activity form = Robolectric.buildActivity(DecorateCommitActivity.class,
                shadowOf(decorate).getNextStartedActivity()).setup().get();
        pickDate(form, R.id.layout_starttime, 2024, 5, 1);
        pickDate(form, R.id.layout_endtime, 2024, 7, 31);
        for (int id : new int[]{R.id.edi_one, R.id.edi_two, R.id.edi_zxgs, R.id.edi_fzr, R.id.edi_fzrphone}) {
            type(form, id, "1");
        }
        form.findViewById(R.id.btn_go).performClick();
        assertEquals("请先绑定资产!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInspectionRecordsAreListedAndTheirPhotosOpen() {
        Activity decorate = open("{\"resultCode\":1,\"otherMsg\":\"Apply first\"}");
        // This button opens the inspection list, whose reply is queued before the screen is built.
        decorate.findViewById(R.id.btn_feepay).performClick();
        Backend.answer("sr/fitment/getFitPatrolList", "{\"resultCode\":1,\"resultList\":["
                + "{\"patrolDate\":\"2024-06-03\",\"patrolDesc\":\"All fine\",\"ifError\":\"0\",\"imgList\":[]},"
                + "{\"patrolDate\":\"2024-06-10\",\"patrolDesc\":\"Wall knocked\",\"ifError\":\"1\",\"imgList\":[\"http://oss.community.example/p.jpg\"]}]}");
        Activity check = Robolectric.buildActivity(DecorateCheckActivity.class,
                shadowOf(decorate).getNextStartedActivity()).setup().get();
        ListView list = check.findViewById(R.id.check_list);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Wall knocked", ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        // The inspection list is asked for by the cached property id, inside simpleArgs.
        assertEquals("a1", Backend.lastBody("/getFitPatrolList").getAsJsonObject("simpleArgs").get("assetId").getAsString());

        // Only the second record has a photo; tapping its album opens the image viewer with the
        // URL list.
        list.getChildAt(1).findViewById(R.id.img_album).performClick();
        Intent photos = shadowOf(check).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("http://oss.community.example/p.jpg", photos.getStringArrayListExtra("imageUrlArr").get(0));
    }

    @Test
    public void thePaymentScreenOpens() {
        Activity pay = Robolectric.buildActivity(DecoratePayActivity.class, new Intent()).setup().get();
        assertEquals("装修付费", ((TextView) pay.findViewById(R.id.id_title_center)).getText().toString());
        // The left title button closes the screen.
        pay.findViewById(R.id.id_title_left).performClick();
        assertEquals(true, pay.isFinishing());
    }
}
