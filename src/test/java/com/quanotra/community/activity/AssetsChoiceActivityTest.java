/*
 * Covers choosing a property and binding it. AssetsChoiceActivity lists units or parking areas on
 * the left and their rooms or stalls on the right, switching between them with tv_house_property
 * and tv_parking_space. A pick starts the binding, which checks the phone digits, calls custAuth
 * and opens MainActivity. The choice tests check which reply ends up in the right list when
 * replies fail, are empty or arrive late. Every test starts from a cleared Backend and a saved
 * user of community x1, and the cached user and fragments are cleared after it.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job: choose a property (rooms or stalls) and bind it, back on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AssetsChoiceActivityTest {

    @Before
    public void setUp() {
        // Clearing the Backend first keeps replies and request bodies of an earlier test out of
        // this one. The wrong-digits test relies on this when it expects no custAuth body at all.
        Backend.reset();
        // The saved user supplies the tokenId, the community x1 and the name the choice screen
        // shows as the current community.
        BusinessUtils.saveUserInfo(new Gson().fromJson(
                "{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"xqName\":\"Garden\"}", User.class));
    }

    @After
    public void tearDown() {
        // user and fragments are static fields of APPCache, so they outlive the activity and are
        // cleared here.
        APPCache.user = null;
        APPCache.fragments.clear();
    }

    /**
     * Wraps comma-separated item objects in a success envelope. An empty string gives an empty
     * resultList, which the no-units test uses.
     */
    static String list(String items) {
        return "{\"resultCode\":1,\"resultList\":[" + items + "]}";
    }

    /**
     * Asks the adapter for a fresh row with no view to reuse, so the text can be read whether or
     * not the ListView has laid that row out.
     */
    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aStallOfTheSecondAreaIsBoundAsTenantAndTheHomeOpens() {
        Backend.answer("login/getBdUnitListByXq", list("{\"unitId\":\"u1\",\"bdUnitName\":\"B1\"}"));
        Backend.answer("login/getRoomListByUnit", list("{\"roomId\":\"r1\",\"roomCode\":\"101\"}"));
        Backend.answer("login/getCpAreaListByXq", list("{\"cpAreaId\":\"a1\",\"cpAreaName\":\"North\"},"
                + "{\"cpAreaId\":\"a2\",\"cpAreaName\":\"South\"}"));
        Backend.answer("login/getCpListByCpArea", list("{\"cpId\":\"c1\",\"cpCode\":\"P-01\"}"));
        AssetsChoiceActivity choice = Robolectric.buildActivity(AssetsChoiceActivity.class).setup().get();
        ListView left = choice.findViewById(R.id.lv_assets_left);
        ListView right = choice.findViewById(R.id.lv_assets_right);
        // The wait covers both requests made on opening, the units and then the rooms of the first
        // unit, whose 101 is read below without any tap.
        Backend.idleUntil(() -> right.getAdapter() != null);
        assertEquals("Garden", ((TextView) choice.findViewById(R.id.tv_current_community_name)).getText().toString());
        assertEquals("101", text(right, 0, R.id.tv_item_asstes_choice_right_name));

        // Switching tabs shows the stalls of the first area before any area is tapped.
        choice.findViewById(R.id.tv_parking_space).performClick();
        Backend.idleUntil(() -> "P-01".equals(text(right, 0, R.id.tv_item_asstes_choice_right_name)));
        assertEquals("South", text(left, 1, R.id.tv_item_asstes_choice_left_name));
        // The stall reply is replaced before South is tapped. Two rows and a2 in the request
        // therefore show that a new request was made for the second area.
        Backend.answer("login/getCpListByCpArea", list("{\"cpId\":\"c1\",\"cpCode\":\"P-01\"},"
                + "{\"cpId\":\"c2\",\"cpCode\":\"P-02\"}"));
        shadowOf(left).performItemClick(1);
        Backend.idleUntil(() -> right.getCount() == 2);
        assertEquals("a2", Backend.lastBody("/getCpListByCpArea").get("simpleParam").getAsString());
        // The started intent carries assetKind Carport and the stall's cpId as assetId. That same
        // intent then builds BindingAssetsActivity below.
        shadowOf(right).performItemClick(1);
        Intent bind = shadowOf(choice).getNextStartedActivity();
        assertEquals("Carport", bind.getStringExtra("assetKind"));
        assertEquals("c2", bind.getStringExtra("assetId"));

        // These replies serve the binding screen: assetCode for tv_assets_name, the holder's
        // mobile for the masked phone, and a custAuth answer whose userType is later stored.
        Backend.answer("login/getAssetInfo", "{\"resultCode\":1,\"resultEntity\":{\"xqName\":\"Garden\",\"assetCode\":\"P-02\"}}");
        Backend.answer("login/getAssetHolderMobile", "{\"resultCode\":1,\"resultEntity\":\"13812345678\"}");
        Backend.answer("login/custAuth", "{\"resultCode\":1,\"resultEntity\":{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Renter\"}}");
        BindingAssetsActivity binding = Robolectric.buildActivity(BindingAssetsActivity.class, bind).setup().get();
        TextView right4 = binding.findViewById(R.id.tv_phone_number_right_four);
        // The masked phone is filled only once getAssetHolderMobile has answered, so the wait is
        // on the last four digits.
        Backend.idleUntil(() -> right4.getText().length() > 0);
        assertEquals("P-02", ((TextView) binding.findViewById(R.id.tv_assets_name)).getText().toString());
        // The mask shows the first three and the last four digits of the holder's number, and the
        // four typed below are the hidden middle ones.
        assertEquals("138-", ((TextView) binding.findViewById(R.id.tv_phone_number_left_three)).getText().toString());
        assertEquals("-5678", right4.getText().toString());
        ((EditText) binding.findViewById(R.id.edit_completion_phone_number)).setText("1234");
        ((EditText) binding.findViewById(R.id.et_assets_name)).setText("Li Lei");
        // Ticking check_tenant is what makes authType Renter in the custAuth arguments.
        binding.findViewById(R.id.check_tenant).performClick();
        binding.findViewById(R.id.btn_binding_assets_next).performClick();
        // Waiting for the binding screen to finish covers the custAuth round trip, after which its
        // request and the next screen are checked.
        Backend.idleUntil(binding::isFinishing);

        JsonObject args = Backend.lastBody("/custAuth").getAsJsonObject("simpleArgs");
        assertEquals("Renter", args.get("authType").getAsString());
        assertEquals("Li Lei", args.get("custName").getAsString());
        assertEquals("c2", args.get("assetId").getAsString());
        assertEquals(MainActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        // The userType from the custAuth reply is written to the LitePal User table, so the newest
        // stored User is a Renter.
        assertEquals("Renter", DataSupport.findLast(User.class).getUserType());
    }

    @Test
    public void wrongPhoneDigitsShowTheErrorRowAndAreRefused() {
        // Only the two lookups are answered, because this test expects custAuth never to be
        // requested.
        Backend.answer("login/getAssetInfo", "{\"resultCode\":1,\"resultEntity\":{\"xqName\":\"Garden\",\"assetCode\":\"101\"}}");
        Backend.answer("login/getAssetHolderMobile", "{\"resultCode\":1,\"resultEntity\":\"13812345678\"}");
        Intent intent = new Intent().putExtra("assetKind", "Room").putExtra("assetId", "r1");
        BindingAssetsActivity binding = Robolectric.buildActivity(BindingAssetsActivity.class, intent).setup().get();
        TextView right4 = binding.findViewById(R.id.tv_phone_number_right_four);
        Backend.idleUntil(() -> right4.getText().length() > 0);
        ((EditText) binding.findViewById(R.id.edit_completion_phone_number)).setText("9999");
        ((EditText) binding.findViewById(R.id.et_assets_name)).setText("Li Lei");

        // The typed digits do not match the hidden middle of the holder's number. The next button
        // therefore shows the error row and a toast instead of calling custAuth.
        binding.findViewById(R.id.btn_binding_assets_next).performClick();

        assertEquals(View.VISIBLE, binding.findViewById(R.id.layout_phone_number_validation_error).getVisibility());
        assertEquals("号码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/custAuth"));
    }

    @Test
    public void theSuccessScreenGoesHome() {
        BindingAssetsSuccessActivity success = Robolectric.buildActivity(BindingAssetsSuccessActivity.class,
                new Intent()).setup().get();
        success.findViewById(R.id.layout_home_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two units, so a tap on the second left row asks for rooms other than the first unit's.
     */
    static final String UNITS = list("{\"unitId\":\"u1\",\"bdUnitName\":\"B1\"},{\"unitId\":\"u2\",\"bdUnitName\":\"B2\"}");

    /**
     * Builds a one-room reply whose roomId is r plus the code, so the code 201 gives roomId r201
     * and roomCode 201.
     */
    static String room(String code) {
        return list("{\"roomId\":\"r" + code + "\",\"roomCode\":\"" + code + "\"}");
    }

    @Test
    public void withoutUnitsTheParkingTabShowsItsStallsAndTheHouseTabNoData() {
        // An empty unit list leaves the house tab with tv_no_data shown.
        Backend.answer("login/getBdUnitListByXq", list(""));
        Backend.answer("login/getCpAreaListByXq", list("{\"cpAreaId\":\"a1\",\"cpAreaName\":\"North\"}"));
        Backend.answer("login/getCpListByCpArea", list("{\"cpId\":\"c1\",\"cpCode\":\"P-01\"}"));
        AssetsChoiceActivity choice = Robolectric.buildActivity(AssetsChoiceActivity.class).setup().get();
        View noData = choice.findViewById(R.id.tv_no_data);
        ListView right = choice.findViewById(R.id.lv_assets_right);
        Backend.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        choice.findViewById(R.id.tv_parking_space).performClick();
        Backend.idleUntil(() -> right.getAdapter() != null);
        assertEquals("P-01", text(right, 0, R.id.tv_item_asstes_choice_right_name));
        // The stall list hides tv_no_data, and going back to the house tab, which still has no
        // units, shows it again.
        assertEquals(View.GONE, noData.getVisibility());
        choice.findViewById(R.id.tv_house_property).performClick();
        Backend.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theHouseTabReloadsTheFirstUnitWhoseRoomsFailed() {
        Backend.answer("login/getBdUnitListByXq", UNITS);
        // The rooms of the first unit fail, and the server's resultMsg is the toast waited for.
        Backend.answer("login/getRoomListByUnit", "{\"resultCode\":0,\"resultMsg\":\"busy\"}");
        AssetsChoiceActivity choice = Robolectric.buildActivity(AssetsChoiceActivity.class).setup().get();
        ListView right = choice.findViewById(R.id.lv_assets_right);
        Backend.idleUntil(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        Backend.answer("login/getRoomListByUnit", room("201"));
        // The second unit's rooms load. No area list is answered in this test, and the parking tab
        // then shows tv_no_data.
        shadowOf((ListView) choice.findViewById(R.id.lv_assets_left)).performItemClick(1);
        Backend.idleUntil(() -> right.getAdapter() != null);
        choice.findViewById(R.id.tv_parking_space).performClick();
        Backend.idleUntil(() -> choice.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // Returning to the house tab with the room reply now 101 must ask again for the first
        // unit, whose load failed, rather than keep the second unit's 201.
        Backend.answer("login/getRoomListByUnit", room("101"));
        choice.findViewById(R.id.tv_house_property).performClick();
        Backend.idleUntil(() -> "101".equals(text(right, 0, R.id.tv_item_asstes_choice_right_name)));
        assertEquals(View.GONE, choice.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void roomsArrivingAfterTheUserWentBackStayWithTheirOwnUnit() {
        Backend.answer("login/getBdUnitListByXq", UNITS);
        // The opening loads the first unit's 101. The reply is then switched so that any later
        // room request gets 201.
        Backend.answer("login/getRoomListByUnit", room("101"));
        AssetsChoiceActivity choice = Robolectric.buildActivity(AssetsChoiceActivity.class).setup().get();
        ListView left = choice.findViewById(R.id.lv_assets_left);
        ListView right = choice.findViewById(R.id.lv_assets_right);
        Backend.idleUntil(() -> right.getAdapter() != null);
        Backend.answer("login/getRoomListByUnit", room("201"));
        // Tapping the second unit and then at once the first, with no idling, shows the first unit
        // again while the second unit's request is still pending.
        shadowOf(left).performItemClick(1);
        shadowOf(left).performItemClick(0);
        // Once the latest dialog has closed, the late 201 reply has been handled. It must not
        // replace the first unit's 101.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("101", text(right, 0, R.id.tv_item_asstes_choice_right_name));
        // The second unit's row is read straight after the tap with no idling, so its 201 must
        // come from the late reply kept for that unit.
        shadowOf(left).performItemClick(1);
        assertEquals("201", text(right, 0, R.id.tv_item_asstes_choice_right_name));
    }
}
