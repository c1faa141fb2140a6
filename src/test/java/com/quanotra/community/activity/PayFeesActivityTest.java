package com.quanotra.community.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the fees screen and one fee type's dues. */
@RunWith(RobolectricTestRunner.class)
public class PayFeesActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"xqName\":\"Garden\",\"userType\":\"Owner\"}", User.class);
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a1\",\"assetKind\":\"Room\",\"assetName\":\"1-101\",\"xqName\":\"Garden\"}", Assets.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.assets = null;
    }

    @Test
    public void theFeesScreenShowsBannerTotalAndGridsAndAFeeTypeOpensItsDues() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://img.example/1.png\",\"adHtmlUrl\":\"http://ad.example/1\"},{\"adImgUrl\":\"http://img.example/2.png\",\"adHtmlUrl\":\"\"}]}");
        Backend.answer("sr/fee/getTotelFeeByAsset", "{\"resultCode\":1,\"resultEntity\":\"320.50\"}");
        Backend.answer("sr/getSrItemByKind", "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"SrFeeWy\",\"itemName\":\"Property\",\"useFlag\":\"1\"},{\"itemCode\":\"SrFeeCp\",\"itemName\":\"Parking\",\"useFlag\":\"0\"}]}");
        Intent start = new Intent().putExtra("itemName", "Fees").putExtra("itemCode", "SrFee");
        PayFeesActivity activity = Robolectric.buildActivity(PayFeesActivity.class, start).setup().get();
        TextView total = activity.findViewById(R.id.tv_total_to_pay);
        GridView property = activity.findViewById(R.id.grid_property_pay_cost);
        GridView publicLife = activity.findViewById(R.id.grid_public_life_pay_cost);
        ViewPager banner = activity.findViewById(R.id.slideshowView_payfees);
        Backend.idleUntil(() -> total.length() > 0 && property.getCount() == 2 && publicLife.getCount() == 2
                && banner.getAdapter() != null);

        assertEquals("(总待缴: 320.50元)", total.getText().toString());
        assertEquals("1-101", ((TextView) activity.findViewById(R.id.tv_assets_name)).getText().toString());
        assertEquals("a1", Backend.lastBody("/getTotelFeeByAsset").getAsJsonObject("simpleArgs").get("assetId").getAsString());

        property.performItemClick(null, 1, 1);
        assertEquals("该服务在当前小区暂未开通，敬请期待", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        property.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SrFeeWy", next.getStringExtra("itemCode"));
    }

    @Test
    public void tickingDuesChangesTheTotalAndPayOpensTheOrderOfType3() throws Exception {
        Backend.answer("sr/fee/getFeeListByFeeType", "{\"resultCode\":1,\"resultList\":["
                + "{\"dueId\":\"d1\",\"itemId\":\"i1\",\"dueName\":\"Property\",\"dueYm\":\"2026-10\",\"dueTotalAmount\":\"12.50\"},"
                + "{\"dueId\":\"d2\",\"itemId\":\"i1\",\"dueName\":\"Property\",\"dueYm\":\"2026-11\",\"dueTotalAmount\":\"7.5\"},"
                + "{\"dueId\":\"d3\",\"itemId\":\"i1\",\"dueName\":\"Property\",\"dueYm\":\"2026-12\",\"dueTotalAmount\":\"30\"}]}");
        CostDetailActivity activity = Robolectric.buildActivity(CostDetailActivity.class,
                new Intent().putExtra("itemName", "Property").putExtra("itemCode", "SrFeeWy")).setup().get();
        ListView list = activity.findViewById(R.id.lv_cost_list);
        TextView total = activity.findViewById(R.id.tv_money_all);
        Backend.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("SrFeeWy", Backend.lastBody("/getFeeListByFeeType").getAsJsonObject("simpleArgs").get("itemCode").getAsString());

        activity.findViewById(R.id.btn_go_pay).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.item_check_cost)).performClick();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.item_check_cost)).performClick();
        assertEquals("42.50", total.getText().toString());
        ((CheckBox) list.getChildAt(2).findViewById(R.id.item_check_cost)).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.item_check_cost)).performClick();
        assertEquals("20.00", total.getText().toString());

        activity.findViewById(R.id.btn_go_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", -1));
        List<OrderPay> lines = (List<OrderPay>) next.getSerializableExtra("data");
        assertEquals(2, lines.size());
        assertEquals(7.5, lines.get(1).getDueAmount(), 0);
        JSONArray details = new JSONArray(next.getStringExtra("orderDetails"));
        assertEquals("i1", details.getJSONObject(0).getString("entityId"));
        assertEquals("d2", details.getJSONObject(0).getJSONArray("fees").getJSONObject(1).getString("dueId"));
    }
}
