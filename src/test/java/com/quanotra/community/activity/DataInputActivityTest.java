/*
 * Exercises the household-residents screen and its edit and add forms against canned backend
 * replies. Each test opens the list through openFromPartner, which queues the resident list and
 * waits for one row per resident. The householder flag selfIsHz in that reply decides whether
 * adding, editing and deleting are allowed. Writes go through a confirmation dialog, and their
 * replies, together with the refreshed list, are queued just before the dialog is confirmed.
 * Request bodies are then read back with Backend.lastBody.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: residents of the current property: list, edit, delete, add. */
@RunWith(RobolectricTestRunner.class)
public class DataInputActivityTest {

    /**
     * Two resident fixtures that differ in ids, name, mobile and sex; the tests splice them into
     * list replies with string concatenation and replace.
     */
    static final String LI = "{\"custId\":\"u1\",\"realId\":\"e1\",\"custName\":\"Li Lei\",\"mobile\":\"13800000001\",\"sex\":\"man\"}";
    static final String HAN = "{\"custId\":\"u2\",\"realId\":\"e2\",\"custName\":\"Han Mei\",\"mobile\":\"13800000002\",\"sex\":\"woman\"}";

    @Before
    public void setUp() {
        Screens.login();
        // A default detail reply for the edit form; tests that open the form for a different
        // resident queue their own reply.
        Backend.answer("user/asset/getAuthCustInfo", "{\"resultCode\":1,\"resultEntity\":" + LI + "}");
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Queues the resident-list reply; selfIsHz 1 marks the signed-in user as householder, and 0
     * marks anyone else.
     */
    static void residents(int selfIsHz, String users) {
        Backend.answer("user/asset/getAuthCustList", "{\"resultCode\":1,\"resultEntity\":{\"selfIsHz\":" + selfIsHz
                + ",\"relativeList\":[" + users + "]}}");
    }

    static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.associate_name)).getText().toString();
    }

    /**
     * The property and community names travel as intent extras, the same way the screen would be
     * opened from its caller.
     */
    private DataInputActivity openFromPartner(int selfIsHz, String users) {
        residents(selfIsHz, users);
        Intent intent = new Intent().putExtra("xqName", "Garden").putExtra("assetName", "B1-101");
        DataInputActivity screen = Robolectric.buildActivity(DataInputActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list_associate_household);
        // Counts residents by counting custId keys: for LI plus HAN the text splits into 3 pieces,
        // so 2 rows are expected.
        Backend.idleUntil(() -> list.getChildCount() == users.split("custId").length - 1);
        return screen;
    }

    @Test
    public void theHouseholderEditsOneResidentAndTheBroadcastRefreshesTheList() {
        DataInputActivity screen = openFromPartner(1, LI + "," + HAN);
        ListView list = screen.findViewById(R.id.list_associate_household);
        assertEquals("Garden", ((TextView) screen.findViewById(R.id.tv_community_name)).getText().toString());
        assertEquals("Han Mei", name(list, 1));

        // Tapping a row opens the edit form for that resident; the started intent is reused to
        // build the form.
        list.getChildAt(1).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // HAN holds exactly one closing brace, so the replace adds the id number field just inside
        // that resident object.
        Backend.answer("user/asset/getAuthCustInfo", "{\"resultCode\":1,\"resultEntity\":" + HAN.replace("}", ",\"idNum\":\"A1\"}") + "}");
        Activity data = Robolectric.buildActivity(AssociationUseDataActivity.class, edit).setup().get();
        EditText id = data.findViewById(R.id.edi_association_identity_data);
        Backend.idleUntil(() -> "A1".equals(id.getText().toString()));
        // Sex woman must select the girl radio button when the form is filled.
        assertTrue(((android.widget.RadioButton) data.findViewById(R.id.radio_sex_girl_data)).isChecked());
        ((EditText) data.findViewById(R.id.edi_association_phone_data)).setText("13900000002");
        // Submit only shows a confirmation dialog; the modify reply and the refreshed list are
        // queued afterwards, and nothing is answered until the positive button is pressed.
        data.findViewById(R.id.bt_submit).performClick();
        Backend.answer("user/asset/authCustModify", "{\"resultCode\":1}");
        residents(1, LI + "," + HAN.replace("Han Mei", "Han Meimei"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the list shows the renamed resident, which proves the list reloaded after
        // the change.
        Backend.idleUntil(() -> "Han Meimei".equals(name(list, 1)));

        JsonObject body = Backend.lastBody("/authCustModify");
        assertEquals("a1", body.get("assetId").getAsString());
        // The changed resident goes under cust, keyed by custId, while the property id stays at
        // the top level.
        assertEquals("u2", body.getAsJsonObject("cust").get("custId").getAsString());
        assertEquals("13900000002", body.getAsJsonObject("cust").get("mobile").getAsString());
        assertEquals("woman", body.getAsJsonObject("cust").get("sex").getAsString());
        assertTrue(data.isFinishing());
    }

    @Test
    public void theHouseholderDeletesOneByALongPressAndAddsOne() {
        DataInputActivity screen = openFromPartner(1, LI + "," + HAN);
        ListView list = screen.findViewById(R.id.list_associate_household);
        View row = list.getChildAt(0);
        // A long press is made by hand: a down event, one second of main-looper time, then an up
        // event at the same point.
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.idle();
        // The long press must not also count as a tap, so no edit screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Backend.answer("user/asset/authCustDel", "{\"resultCode\":1}");
        residents(1, HAN);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getCount() == 1);
        // The delete request names the resident by realId, here e1 of the pressed first row.
        assertEquals("e1", Backend.lastBody("/authCustDel").getAsJsonObject("cust").get("realId").getAsString());
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.to_add_association).performClick();
        Activity add = Robolectric.buildActivity(AddAssociactionUserActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edi_add_association_phone)).setText("13800000003");
        add.findViewById(R.id.btn_add_association_submit).performClick();
        // The name is checked before any request goes out, so no add body is recorded.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/authCustAdd"));
        ((EditText) add.findViewById(R.id.edi_add_association_name)).setText("Wei Hua");
        Backend.answer("user/asset/authCustAdd", "{\"resultCode\":1}");
        // The reply after adding puts the new resident second, which is why row 1 is checked
        // below.
        residents(1, HAN + "," + LI.replace("Li Lei", "Wei Hua"));
        add.findViewById(R.id.btn_add_association_submit).performClick();
        Backend.idleUntil(() -> list.getChildCount() == 2);

        assertEquals("Wei Hua", name(list, 1));
        JsonObject body = Backend.lastBody("/authCustAdd");
        assertEquals("Wei Hua", body.getAsJsonObject("cust").get("name").getAsString());
        assertEquals("a1", body.get("assetId").getAsString());
    }

    @Test
    public void someoneElseThanTheHouseholderCanNeitherAddNorEditNorDelete() {
        // With selfIsHz 0 the user is not the householder.
        DataInputActivity screen = openFromPartner(0, LI);
        ListView list = screen.findViewById(R.id.list_associate_household);
        screen.findViewById(R.id.to_add_association).performClick();
        assertEquals("只有户主有权限添加", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performLongClick();
        assertEquals("只有户主有权限删除!", ShadowToast.getTextOfLatestToast());
        // Viewing is still allowed: a plain tap opens the edit form, and only its submit is
        // refused.
        list.getChildAt(0).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AssociationUseDataActivity.class.getName(), edit.getComponent().getClassName());

        Backend.answer("user/asset/getAuthCustInfo", "{\"resultCode\":1,\"resultEntity\":" + LI + "}");
        Activity data = Robolectric.buildActivity(AssociationUseDataActivity.class, edit).setup().get();
        Backend.idleUntil(() -> data.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        data.findViewById(R.id.bt_submit).performClick();
        assertEquals("只有户主有权修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditFormChecksThePhoneAndTheIdNumber() {
        // Opens the form directly with a parsed resident and the householder flag, skipping the
        // list screen.
        Intent intent = new Intent().putExtra("association", new Gson().fromJson(LI,
                com.quanotra.community.entity.AssociationUser.class)).putExtra("selfIsHz", 1);
        Backend.answer("user/asset/getAuthCustInfo", "{\"resultCode\":1,\"resultEntity\":" + LI + "}");
        Activity data = Robolectric.buildActivity(AssociationUseDataActivity.class, intent).setup().get();
        Backend.idleUntil(() -> data.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        EditText phone = data.findViewById(R.id.edi_association_phone_data);
        // Ten digits are too few for a mobile number, so the phone format toast appears.
        phone.setText("1380000000");
        data.findViewById(R.id.bt_submit).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        ((EditText) data.findViewById(R.id.edi_association_identity_data)).setText("A-1");
        data.findViewById(R.id.bt_submit).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog was ever shown, since both checks stopped the submit first.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
