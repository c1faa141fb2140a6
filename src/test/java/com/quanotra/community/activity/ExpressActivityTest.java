/*
 * Checks the parcel screen for a signed-in Owner. The "mine" tab lists what getMyExpress returns,
 * and the query tab matches a typed number against that same reply. Before each tab click or
 * query, the stub is swapped for the reply that step should see.
 */
package com.quanotra.community.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpressActivityTest {

    /**
     * Two parcels of different types. The first row shows its pickup address and the second its
     * parcel number, each under a different label, as asserted below.
     */
    private static final String PARCELS = "{\"resultCode\":1,\"resultList\":["
            + "{\"expType\":\"快递代收\",\"expStatus\":\"Waiting\",\"xqName\":\"Garden\",\"takeAddree\":\"Gate 1 lockers\","
            + "\"takeDate\":\"2026-05-01\",\"expCompany\":\"SF\",\"expNo\":\"SF1001\"},"
            + "{\"expType\":\"快递代发\",\"expStatus\":\"Sent\",\"xqName\":\"Garden\",\"takeAddree\":\"\","
            + "\"takeDate\":\"2026-05-02\",\"expCompany\":\"YTO\",\"expNo\":\"YT2002\"}]}";

    @Before
    public void setUp() {
        Resident.signIn("Owner");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void myParcelsAreListedAndTheQueryTabFindsOneByItsNumber() {
        Backend.answer("sr/express/getMyExpress", PARCELS);
        ExpressActivity activity = Robolectric.buildActivity(ExpressActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrExpress")).setup().get();
        ListView mine = activity.findViewById(R.id.lv_express_my);
        // Two parcels give an adapter count of 3, so this adapter holds one item beyond the
        // parcels. An empty reply below leaves a count of 1.
        Backend.idleUntil(() -> mine.getAdapter().getCount() == 3);
        Gestures.frame();
        assertEquals("[Gate 1 lockers, YT2002]", texts(mine, R.id.tv_addree_or_number).toString());
        assertEquals("[取件地址:, 快递单号:]", texts(mine, R.id.tv_name_4).toString());

        Backend.answer("sr/express/getMyExpress", "{\"resultCode\":1,\"resultList\":[]}");
        ViewGroup tabs = activity.findViewById(R.id.express_viewindicator);
        // Clicking the first tab reloads the list. With the empty reply, the hint turns visible.
        tabs.getChildAt(0).performClick();
        Backend.idleUntil(() -> activity.findViewById(R.id.tv_express_hint).getVisibility() == View.VISIBLE);
        assertEquals(1, mine.getAdapter().getCount());

        // PARCELS is stubbed again, so any list the query tab loads holds both parcels.
        Backend.answer("sr/express/getMyExpress", PARCELS);
        tabs.getChildAt(1).performClick();
        Gestures.frame();
        // The request count is taken so the empty query can be shown to send nothing.
        int requests = Backend.requests().size();
        activity.findViewById(R.id.btn_express_query).performClick();
        assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Backend.requests().size());
        ((EditText) activity.findViewById(R.id.et_express_no)).setText(" yt20 ");
        activity.findViewById(R.id.btn_express_query).performClick();
        ListView found = activity.findViewById(R.id.lv_express_query);
        // Unlike the "mine" list, this adapter holds only the matches, so one match gives a count
        // of 1 and none gives 0.
        Backend.idleUntil(() -> found.getAdapter().getCount() == 1);
        Gestures.frame();
        assertEquals("[YTO]", texts(found, R.id.tv_expcompany).toString());
        ((EditText) activity.findViewById(R.id.et_express_no)).setText("ZZ9");
        activity.findViewById(R.id.btn_express_query).performClick();
        Backend.idleUntil(() -> activity.findViewById(R.id.tv_express_query_hint).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());
    }
}
