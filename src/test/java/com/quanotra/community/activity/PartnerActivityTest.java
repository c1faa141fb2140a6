/*
 * Tests the move-in screen opened from the "SrJoin" service. Each test builds PartnerActivity
 * under a logged-in session, with the backend answering the notice list and two banner ads. The
 * asset-info answer decides whether the screen allows the move-in inputs. The tests then click
 * each element and check which activity the screen starts and with which extra.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job: move-in: the notice, the banner, the links to residents and room inspection. */
@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {

    /**
     * Registers the notice and banner answers before any activity is built, so the screen's first
     * requests find them; each test only adds the asset-info answer.
     */
    @Before
    public void setUp() {
        Screens.login();
        // Only the first notice has an infoUrl, and it is the one expected on screen and opened on
        // click.
        Backend.answer("sr/notice/getNoticeList", "{\"resultCode\":1,\"resultList\":["
                + "{\"infoDesc\":\"Keys from the office\",\"infoUrl\":\"http://portal.example/rh1\"},{\"infoDesc\":\"Older\"}]}");
        // Two ads with different link pages, so the banner test can tell the second page from the
        // first.
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":["
                + "{\"adImgUrl\":\"http://oss.community.example/a1.jpg\",\"adHtmlUrl\":\"http://portal.example/ad1\"},"
                + "{\"adImgUrl\":\"http://oss.community.example/a2.jpg\",\"adHtmlUrl\":\"http://portal.example/ad2\"}]}");
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Builds the screen with the given asset-info answer and waits until the notice text, the
     * banner adapter and a visible fee-pay button are all in place. Tests that click without this
     * wait could find empty views.
     */
    private Activity open(String acceptInfo) {
        Backend.answer("sr/accept/getAcceptInfoByAsset", acceptInfo);
        Intent intent = BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrJoin");
        Activity partner = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        TextView notice = partner.findViewById(R.id.house_message);
        AutoPlayingViewPager banner = partner.findViewById(R.id.slideshowView);
        Backend.idleUntil(() -> notice.getText().length() > 0 && banner.getAdapter() != null
                && partner.findViewById(R.id.btn_feepay).getVisibility() == View.VISIBLE);
        return partner;
    }

    private static String next(Activity a, String extra) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + (extra == null ? "" : " " + intent.getStringExtra(extra));
    }

    @Test
    public void theNoticeTheSecondBannerAndTheLinksOpenTheirScreens() {
        Activity partner = open("{\"resultCode\":1}");
        TextView notice = partner.findViewById(R.id.house_message);
        assertEquals("Keys from the office", notice.getText().toString());
        // "1-101" is the property name the logged-in session is expected to supply; the same name
        // is later passed on as assetName.
        assertEquals("1-101", ((TextView) partner.findViewById(R.id.tv_assets_name)).getText().toString());

        notice.performClick();
        assertEquals(".activity.WebViewActivity http://portal.example/rh1", next(partner, "url"));
        AutoPlayingViewPager banner = partner.findViewById(R.id.slideshowView);
        // Moves one page on without smooth scrolling, then idles the main looper so the pager lays
        // the new page out.
        banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Pager children include off-screen pages, so only the child whose left edge equals the
        // current scroll offset is clicked. That is the page on screen, which should open the
        // second ad.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.getLeft() == banner.getScrollX()) {
                page.performClick();
            }
        }
        assertEquals(".activity.WebViewActivity http://portal.example/ad2", next(partner, "url"));
        partner.findViewById(R.id.btn_input_data).performClick();
        assertEquals(".activity.DataInputActivity 1-101", next(partner, "assetName"));
        partner.findViewById(R.id.btn_inspect_house_on_line).performClick();
        assertEquals(".activity.HouseInputActivity", next(partner, null));
        partner.findViewById(R.id.btn_feepay).performClick();
        assertEquals(".activity.PerparePayListActivity", next(partner, null));
        partner.findViewById(R.id.layout_change_assets).performClick();
        // "x1" is the xqId the session is expected to carry into the property list.
        assertEquals(".activity.AssetsListActivity x1", next(partner, "xqId"));
    }

    @Test
    public void withNoPropertyChosenTheScreenOpensWithTheInputsOff() {
        // With no cached property, an empty intent is enough, since the inputs button should come
        // up disabled before any request matters.
        APPCache.assets = null;
        Activity partner = Robolectric.buildActivity(PartnerActivity.class, new Intent()).setup().get();
        assertFalse(partner.findViewById(R.id.btn_input_data).isEnabled());
    }

    @Test
    public void aPropertyNotOpenForMoveInRefusesTheInputs() {
        // A resultCode of 0 from the asset-info request marks the property as not open for
        // move-in.
        Activity partner = open("{\"resultCode\":0}");
        partner.findViewById(R.id.btn_input_data).performClick();
        assertEquals("当前资产不能进行该业务办理", ShadowToast.getTextOfLatestToast());
        // The toast is shown instead of starting a screen, so the started-activity queue stays
        // empty.
        assertEquals(null, shadowOf(partner).getNextStartedActivity());
    }
}
