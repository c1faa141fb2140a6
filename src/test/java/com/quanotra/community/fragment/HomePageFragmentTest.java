/*
 * Builds MainActivity for a signed-in Owner, with replies for the ad, service-tile, service-centre
 * and asset requests answered here. It then checks what the home tab shows, what it sent, and what
 * it cached in APPCache. Last, it checks that a service tile opens its screen and that the visible
 * banner page opens its web page.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.activity.DistrictNoticeActivity;
import com.quanotra.community.activity.MainActivity;
import com.quanotra.community.activity.RepairActivity;
import com.quanotra.community.activity.WebViewActivity;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Before
    public void setUp() {
        Resident.signIn("Owner");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void theHomeTabShowsTheServerAdsAndServicesAndATileOpensItsScreen() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":["
                + "{\"adImgUrl\":\"http://files.community.example/a1.png\",\"adHtmlUrl\":\"http://community.example/ad1.html\"},"
                + "{\"adImgUrl\":\"http://files.community.example/a2.png\",\"adHtmlUrl\":\"http://community.example/ad2.html\"}]}");
        Backend.answer("index/getIndexSrItem", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"SrNotice\",\"itemName\":\"Notices\",\"useFlag\":\"1\",\"custType\":\"000\"},"
                + "{\"itemCode\":\"SrRepair\",\"itemName\":\"Repairs\",\"useFlag\":\"1\",\"custType\":\"001\"}]}");
        Backend.answer("sr/getServiceCentre", "{\"resultCode\":1,\"resultEntity\":{\"name\":\"Garden Office\"}}");
        Backend.answer("user/asset/getAuthAssetList", "{\"resultCode\":1,\"resultList\":["
                + "{\"assetId\":\"r1\",\"assetKind\":\"Room\"},{\"assetId\":\"r2\",\"assetKind\":\"Room\"},"
                + "{\"assetId\":\"p1\",\"assetKind\":\"Parking\"}]}");

        // isUpdate is passed explicitly, just as the welcome screen puts it on the intent that
        // starts MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isUpdate", false)).setup().get();
        GridView grid = main.findViewById(R.id.home_service_grid);
        AutoPlayingViewPager banner = main.findViewById(R.id.home_banner);
        // The four results arrive independently, so the wait covers all of them; the extra 100 ms
        // lets UI work posted afterwards run.
        Backend.idleUntil(() -> grid.getAdapter() != null && banner.getAdapter() != null && APPCache.assets != null
                && APPCache.property != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The title shows the community name Garden, not the service centre's Garden Office.
        assertEquals("Garden", ((TextView) main.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals("IndexTop", Backend.lastBody("/getAdInfoByAdPlace").get("simpleParam").getAsString());
        // The tiles are requested for the signed-in user's community, x1.
        assertEquals("x1", Backend.lastBody("/getIndexSrItem").get("xqId").getAsString());
        // Tiles keep the reply's order, so cell 1 is Repairs.
        assertEquals("Repairs", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_grid_item)).getText().toString());
        // The last room of the user's assets becomes the chosen one; the office is cached too.
        assertEquals("r2", APPCache.assets.getAssetId());
        assertEquals("Garden Office", APPCache.property.getName());

        // Tile 0, SrNotice, opens the notices screen and passes its itemCode along.
        shadowOf(grid).performItemClick(0);
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(DistrictNoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("SrNotice", notices.getStringExtra("itemCode"));
        shadowOf(grid).performItemClick(1);
        assertEquals(RepairActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The banner keeps several pages as children; the one whose left edge equals the current
        // scroll, 0 at the start, is the page on screen, so only ad1 is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.getLeft() == banner.getScrollX()) {
                page.performClick();
            }
        }
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://community.example/ad1.html", ad.getStringExtra("url"));
    }
}
