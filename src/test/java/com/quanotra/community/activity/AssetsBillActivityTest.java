/*
 * Checks the bill screen of one property. Groups of dues arrive from getFeeListByAsset, ticking a
 * due or a whole group changes the running total in tv_money_all, and btn_go_pay hands the ticked
 * lines to OrderPayActivity. The long test addresses rows by position after a group is expanded,
 * so each click depends on the layout the previous steps left. Screens logs in before each test
 * and out after it.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.OrderPay;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the bill of the current property. */
@RunWith(RobolectricTestRunner.class)
public class AssetsBillActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    @Test
    public void tickingDuesAndGroupsSumsThemAndPayOpensTheOrderOfType2() throws Exception {
        // Property holds d1 (10.00) and d2 (20.00) with a total of 30.00, and Water holds d3
        // (5.5), with itemIds wy and sf.
        Backend.answer("sr/fee/getFeeListByAsset", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemId\":\"wy\",\"itemName\":\"Property\",\"totalMoney\":\"30.00\",\"duelist\":[{\"dueId\":\"d1\",\"dueTotalAmount\":\"10.00\"},{\"dueId\":\"d2\",\"dueTotalAmount\":\"20.00\"}]},"
                + "{\"itemId\":\"sf\",\"itemName\":\"Water\",\"totalMoney\":\"5.5\",\"duelist\":[{\"dueId\":\"d3\",\"dueTotalAmount\":\"5.5\"}]}]}");
        AssetsBillActivity activity = Robolectric.buildActivity(AssetsBillActivity.class,
                new Intent().putExtra("itemName", "Bill").putExtra("itemCode", "SrFeeLog")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_assets_bill);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        assertNotNull(Backend.lastBody("/getFeeListByAsset"));
        // With nothing ticked, paying opens no screen.
        activity.findViewById(R.id.btn_go_pay).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Expanding the first group lays out four rows: 0 Property, 1 d1, 2 d2, 3 Water. The
        // clicks below use these positions.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Backend.idleUntil(() -> list.getChildCount() == 4);
        list.getChildAt(2).findViewById(R.id.item_check_assetbill_child_cost).performClick();
        assertEquals("20.00", text(activity, R.id.tv_money_all));
        // Ticking the Water group adds its 5.5, so 20.00 + 5.5 = 25.50. Then d1 adds 10.00, giving
        // 35.50.
        list.getChildAt(3).findViewById(R.id.item_check_assetbill_group_cost).performClick();
        assertEquals("25.50", text(activity, R.id.tv_money_all));
        list.getChildAt(1).findViewById(R.id.item_check_assetbill_child_cost).performClick();
        assertEquals("35.50", text(activity, R.id.tv_money_all));
        // With both its dues ticked, clicking the Property group's box drops d1 and d2 together,
        // leaving only Water's 5.5.
        list.getChildAt(0).findViewById(R.id.item_check_assetbill_group_cost).performClick();
        assertEquals("5.5", text(activity, R.id.tv_money_all));
        // Re-ticking d2 makes the selection sent to payment d2 plus the whole Water group.
        list.getChildAt(2).findViewById(R.id.item_check_assetbill_child_cost).performClick();

        activity.findViewById(R.id.btn_go_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        // data holds d2's group first with 20.0 and then Water. orderDetails lists the fees per
        // group, so Property carries only d2, and Water's entityId is its itemId sf.
        assertEquals(2, next.getIntExtra("type", -1));
        List<OrderPay> lines = (List<OrderPay>) next.getSerializableExtra("data");
        assertEquals(20.0, lines.get(0).getDueAmount(), 0);
        assertEquals("Water", lines.get(1).getItemName());
        JSONArray details = new JSONArray(next.getStringExtra("orderDetails"));
        assertEquals(1, details.getJSONObject(0).getJSONArray("fees").length());
        assertEquals("d2", details.getJSONObject(0).getJSONArray("fees").getJSONObject(0).getString("dueId"));
        assertEquals("sf", details.getJSONObject(1).getString("entityId"));
    }

    @Test
    public void aGroupWithoutItsTotalSumsItsDues() {
        // This Water group has no totalMoney, so the 5.5 shown after ticking it can only come from
        // its one due.
        Backend.answer("sr/fee/getFeeListByAsset", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemId\":\"sf\",\"itemName\":\"Water\",\"duelist\":[{\"dueId\":\"d3\",\"dueTotalAmount\":\"5.5\"}]}]}");
        AssetsBillActivity activity = Robolectric.buildActivity(AssetsBillActivity.class,
                new Intent().putExtra("itemName", "Bill").putExtra("itemCode", "SrFeeLog")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_assets_bill);
        Backend.idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.item_check_assetbill_group_cost).performClick();
        assertEquals("5.5", text(activity, R.id.tv_money_all));
    }
}
