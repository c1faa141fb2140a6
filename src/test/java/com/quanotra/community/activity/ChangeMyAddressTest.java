/*
 * Drives the address picker through Robolectric with a canned address-list reply, checking how its
 * rows are filled and what it hands back when a row is tapped. The first test reaches the picker
 * from the Me tab grid. The second opens it with the order-choice extra, then opens it again with
 * a failing reply. Both tests share the signed-in state from setUp and the reply queued with
 * Backend.answer, which must be set before the activity is built.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.entity.ShipAddress;
import com.quanotra.community.fragment.MyselfFragmentTest;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeMyAddressTest {

    /**
     * Two addresses: the first is the default with a name, the second has an empty name and
     * isDefault 0, so the tests can check both the default label and the fallback for a missing
     * name.
     */
    private static final String ADDRESSES = "{\"resultCode\":1,\"resultList\":["
            + "{\"addressId\":\"d1\",\"name\":\"Lily\",\"mobile\":\"13812345678\",\"address\":\"3-101 Garden\",\"isDefault\":1},"
            + "{\"addressId\":\"d2\",\"name\":\"\",\"mobile\":\"13911112222\",\"address\":\"Office 12\",\"isDefault\":0}]}";

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Reads the text of one view inside a laid-out row; the row must already be a child of the
     * list, so callers wait for the rows first.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void myAddressesFromTheMeTabListAndATapHandsTheAddressBack() {
        // The reply is queued before any screen is built, because the picker asks for the list
        // while it starts.
        Backend.answer("user/addr/getAddrList", ADDRESSES);
        MainActivity main = MyselfFragmentTest.meTab("{}");
        GridView grid = main.findViewById(R.id.grid_myself);
        // Position 1 of the Me tab grid is the tile that opens the address picker; the started
        // intent is then used to build it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ChangeMyAddress addresses = Robolectric.buildActivity(ChangeMyAddress.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = addresses.findViewById(R.id.lv_change_address);
        // The rows exist only after the reply is handled, so the test idles until both are
        // attached.
        Backend.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Lily", text(list, 0, R.id.tv_item_consignee));
        assertEquals("默认地址", text(list, 0, R.id.tv_is_default_ship_address));
        // The second address has an empty name, so the consignee field shows its mobile number
        // instead.
        assertEquals("13911112222", text(list, 1, R.id.tv_item_consignee));
        assertEquals("Office 12", text(list, 1, R.id.tv_item_ship_address));
        // Passes row 0's view, which shows the default label, as the recycled view for position 1;
        // the label must be cleared, or a reused row would wrongly show it.
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.tv_is_default_ship_address)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(addresses.isFinishing());
        // Opened from the Me tab without the order-choice extra, the picker finishes with result
        // code 200 rather than RESULT_OK.
        assertEquals(200, shadowOf(addresses).getResultCode());
        ShipAddress chosen = (ShipAddress) shadowOf(addresses).getResultIntent().getSerializableExtra("address");
        assertEquals("d2", chosen.getAddressId());
        // Besides the result intent, the chosen address is also kept in APPCache.shipAddress.
        assertEquals("d2", APPCache.shipAddress.getAddressId());
    }

    @Test
    public void theWaterOrdersChoiceAnswersOkAndAFailedListShowsTheMessage() {
        Backend.answer("user/addr/getAddrList", ADDRESSES);
        // With isItemClick set to true, the same tap answers RESULT_OK instead of 200.
        ChangeMyAddress choice = Robolectric.buildActivity(ChangeMyAddress.class,
                new Intent().putExtra("isItemClick", true)).setup().get();
        ListView list = choice.findViewById(R.id.lv_change_address);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals("d1", APPCache.shipAddress.getAddressId());

        // A resultCode of 0 counts as a failure, and its resultMsg is what gets shown as a toast.
        Backend.answer("user/addr/getAddrList", "{\"resultCode\":0,\"resultMsg\":\"地址服务繁忙\"}");
        ChangeMyAddress failed = Robolectric.buildActivity(ChangeMyAddress.class).setup().get();
        Backend.idleUntil(() -> "地址服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no adapter is ever set on the list.
        assertNull(((ListView) failed.findViewById(R.id.lv_change_address)).getAdapter());
    }
}
