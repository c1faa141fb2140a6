/*
 * Tests the fee screens. PayFeesActivity shows a banner, the asset's total due, and grids of fee
 * types. A fee type whose useFlag is "1" opens CostDetailActivity, and one with useFlag "0" shows
 * a not-yet-open toast. CostDetailActivity lists the dues for one fee type, keeps a running total
 * of the ticked ones, and starts OrderPayActivity with type 3. Changing the property through
 * AssetsListActivity reloads that list.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.util.APPCache;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the fees screen and one fee type's dues. */
@RunWith(RobolectricTestRunner.class)
public class PayFeesActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    @Test
    public void theFeesScreenShowsBannerTotalAndGridsAndAFeeTypeOpensItsDues() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://img.example/1.png\"},{\"adImgUrl\":\"http://img.example/2.png\"}]}");
        // resultEntity is the total as a string; the screen is expected to wrap it as "(总待缴:
        // 320.50元)".
        Backend.answer("sr/fee/getTotelFeeByAsset", "{\"resultCode\":1,\"resultEntity\":\"320.50\"}");
        // The second item has useFlag "0", so a click on it should be refused.
        Backend.answer("sr/getSrItemByKind", "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"SrFeeWy\",\"itemName\":\"Property\",\"useFlag\":\"1\"},"
                + "{\"itemCode\":\"SrFeeCp\",\"itemName\":\"Parking\",\"useFlag\":\"0\"}]}");
        PayFeesActivity activity = Robolectric.buildActivity(PayFeesActivity.class,
                new Intent().putExtra("itemName", "Fees").putExtra("itemCode", "SrFee")).setup().get();
        GridView property = activity.findViewById(R.id.grid_property_pay_cost);
        GridView publicLife = activity.findViewById(R.id.grid_public_life_pay_cost);
        ViewPager banner = activity.findViewById(R.id.slideshowView_payfees);
        // Both grids are expected to show two items from the same item-kind answer, so the wait
        // covers the total, both grids and the banner.
        Backend.idleUntil(() -> text(activity, R.id.tv_total_to_pay).length() > 0 && property.getCount() == 2
                && publicLife.getCount() == 2 && banner.getAdapter() != null);
        assertEquals("(总待缴: 320.50元)", text(activity, R.id.tv_total_to_pay));
        assertEquals("1-101", text(activity, R.id.tv_assets_name));

        // Position 1 is the Parking item with useFlag "0": a toast and no started screen.
        property.performItemClick(null, 1, 1);
        assertEquals("该服务在当前小区暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 0 is the Property item with useFlag "1"; its itemCode "SrFeeWy" goes on as an
        // extra.
        property.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SrFeeWy", next.getStringExtra("itemCode"));
    }

    @Test
    public void tickingDuesChangesTheTotalAndPayOpensTheOrderOfType3() throws Exception {
        // Three dues of one item "i1": 12.50, 7.5 and 30. The sums below are built from these.
        Backend.answer("sr/fee/getFeeListByFeeType", "{\"resultCode\":1,\"resultList\":[{\"dueId\":\"d1\",\"itemId\":\"i1\",\"dueTotalAmount\":\"12.50\"},"
                + "{\"dueId\":\"d2\",\"itemId\":\"i1\",\"dueName\":\"Property\",\"dueTotalAmount\":\"7.5\"},{\"dueId\":\"d3\",\"itemId\":\"i1\",\"dueTotalAmount\":\"30\"}]}");
        CostDetailActivity activity = Robolectric.buildActivity(CostDetailActivity.class,
                new Intent().putExtra("itemName", "Property").putExtra("itemCode", "SrFeeWy")).setup().get();
        ListView list = activity.findViewById(R.id.lv_cost_list);
        Backend.idleUntil(() -> list.getChildCount() == 3);
        // The fee-type request carries the screen's itemCode inside simpleArgs.
        assertEquals("SrFeeWy", Backend.lastBody("/getFeeListByFeeType").getAsJsonObject("simpleArgs").get("itemCode").getAsString());
        // Pay with nothing ticked starts nothing.
        activity.findViewById(R.id.btn_go_pay).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ticks d1 and d3: 12.50 + 30 = 42.50.
        list.getChildAt(0).findViewById(R.id.item_check_cost).performClick();
        list.getChildAt(2).findViewById(R.id.item_check_cost).performClick();
        assertEquals("42.50", text(activity, R.id.tv_money_all));
        // Unticks d3 and ticks d2, leaving d1 and d2: 12.50 + 7.5 = 20.00, shown with two
        // decimals.
        list.getChildAt(2).findViewById(R.id.item_check_cost).performClick();
        list.getChildAt(1).findViewById(R.id.item_check_cost).performClick();
        assertEquals("20.00", text(activity, R.id.tv_money_all));

        activity.findViewById(R.id.btn_go_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", -1));
        // The order lines arrive as a serialized list in the order of the list rows, d1 then d2,
        // so index 1 is the 7.5 due.
        List<OrderPay> lines = (List<OrderPay>) next.getSerializableExtra("data");
        assertEquals(2, lines.size());
        assertEquals(7.5, lines.get(1).getDueAmount(), 0);
        // orderDetails groups the ticked dues under their itemId. Both dues share "i1", so there
        // is one entry whose fees list holds d1 then d2.
        JSONArray details = new JSONArray(next.getStringExtra("orderDetails"));
        assertEquals("i1", details.getJSONObject(0).getString("entityId"));
        assertEquals("d2", details.getJSONObject(0).getJSONArray("fees").getJSONObject(1).getString("dueId"));
    }

    @Test
    public void switchingThePropertyShowsItsDuesAndTheirTotal() {
        Backend.answer("sr/fee/getFeeListByFeeType", "{\"resultCode\":1,\"resultList\":[{\"dueId\":\"d1\",\"dueTotalAmount\":\"12.50\"}]}");
        CostDetailActivity activity = Robolectric.buildActivity(CostDetailActivity.class, new Intent().putExtra("itemCode", "SrFeeWy")).setup().get();
        ListView list = activity.findViewById(R.id.lv_cost_list);
        Backend.idleUntil(() -> list.getChildCount() == 1);
        // Ticks a due before switching, so the later empty total shows the tick does not survive
        // the reload.
        list.getChildAt(0).findViewById(R.id.item_check_cost).performClick();
        activity.findViewById(R.id.layout_change_assets).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssetsListActivity.class.getName(), pick.getComponent().getClassName());
        // Sets the cached property to a2 before delivering the picker's result, as the picker
        // would, and answers the reload with three new dues.
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a2\",\"assetName\":\"2-202\"}", Assets.class);
        Backend.answer("sr/fee/getFeeListByFeeType", "{\"resultCode\":1,\"resultList\":[{\"dueId\":\"e1\",\"dueTotalAmount\":\"1\"},"
                + "{\"dueId\":\"e2\",\"dueTotalAmount\":\"2\"},{\"dueId\":\"e3\",\"dueTotalAmount\":\"4\"}]}");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Backend.idleUntil(() -> list.getChildCount() == 3);
        // After the reload the total is cleared to an empty string. Ticking e3 alone then shows
        // "4" exactly as sent, not padded to two decimals.
        assertEquals("", text(activity, R.id.tv_money_all));
        list.getChildAt(2).findViewById(R.id.item_check_cost).performClick();
        assertEquals("4", text(activity, R.id.tv_money_all));
    }
}
