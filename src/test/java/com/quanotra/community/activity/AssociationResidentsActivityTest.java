/*
 * Checks the residents screen of the current property. It lists relatives and tenants from
 * getAuthCustList, sends the user to AssetsListActivity to switch property, and reloads when that
 * screen returns. The switch is simulated by setting APPCache.assets and then delivering an OK
 * result with an empty intent. The screen must therefore take the new property from the cache, not
 * from the result.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: the residents of my property, relatives and tenants, after switching property. */
@RunWith(RobolectricTestRunner.class)
public class AssociationResidentsActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Builds the row afresh from the adapter, so rows that are not laid out can still be read.
     */
    static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.tv_item_residents_name)).getText().toString();
    }

    @Test
    public void relativesAndTenantsOfTheChosenPropertyAreListed() {
        Backend.answer("user/asset/getAuthCustList", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"relativeList\":[{\"custName\":\"Li Lei\"},{\"custName\":\"Han Mei\"}],\"renterList\":[{\"custName\":\"Wei Hua\"}]}}");
        Activity screen = Robolectric.buildActivity(AssociationResidentsActivity.class, new Intent()).setup().get();
        ListView relatives = screen.findViewById(R.id.list_my_relatives_and_friends);
        ListView tenants = screen.findViewById(R.id.list_tenant);
        // The relatives are checked once the tenants' adapter is set, since both lists come from
        // the same reply.
        Backend.idleUntil(() -> tenants.getAdapter() != null);
        assertEquals(2, relatives.getCount());
        assertEquals("Han Mei", name(relatives, 1));
        assertEquals("Wei Hua", name(tenants, 0));

        screen.findViewById(R.id.layout_change_assets).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AssetsListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker gets the signed-in community x1 as xqId. This is the mode in which
        // AssetsListActivity returns a tapped row, as its own test shows.
        assertEquals("x1", pick.getStringExtra("xqId"));
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"r2\",\"assetKind\":\"Room\",\"assetName\":\"B2-202\"}", Assets.class);
        Backend.answer("user/asset/getAuthCustList", "{\"resultCode\":1,\"resultEntity\":{\"relativeList\":[],\"renterList\":[]}}");
        // The result intent is empty, so the reload can only take asset r2 from APPCache.assets.
        // Both lists then come back empty.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Backend.idleUntil(() -> tenants.getCount() == 0);

        assertEquals("B2-202", ((TextView) screen.findViewById(R.id.tv_assets_name)).getText().toString());
        assertEquals(0, relatives.getCount());
        assertEquals("r2", Backend.lastBody("/getAuthCustList").getAsJsonObject("simpleArgs").get("assetId").getAsString());
    }
}
