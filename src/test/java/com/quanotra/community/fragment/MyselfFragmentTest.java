/*
 * Checks the "me" tab of MainActivity for a Register user named Lily. It covers her name and
 * phone, the order-count badges fed by user/getOrderStatus, the entries that open screens, and the
 * seven-cell shortcut grid. meTab is public and static, so other code can open the tab with a
 * chosen order reply; it answers the home tab's requests with empty lists. tearDown clears the
 * static user, user info and cached fragments so none carry into the next test.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.activity.ApplySettingActivity;
import com.quanotra.community.activity.AssetsListActivity;
import com.quanotra.community.activity.CardStockActivity;
import com.quanotra.community.activity.ChangeMyAddress;
import com.quanotra.community.activity.FeedBackActivity;
import com.quanotra.community.activity.InviteFriendActivity;
import com.quanotra.community.activity.MainActivity;
import com.quanotra.community.activity.MyInformationActivity;
import com.quanotra.community.activity.OrderActivity;
import com.quanotra.community.entity.User;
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
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {

    @Before
    public void setUp() {
        Backend.reset();
        // The user is put straight into APPCache rather than signed in through Resident.
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"xqName\":\"Garden\","
                + "\"userType\":\"Register\",\"userName\":\"Lily\",\"userMobile\":\"13812345678\"}", User.class);
    }

    /** The main screen with its "me" tab open, the home tab's requests answered empty. */
    public static MainActivity meTab(String orderStatus) {
        // orderStatus is spliced in as the resultEntity object, for example
        // {"payNum":2,"passingNum":0,"appraiseNum":5}.
        Backend.answer("user/getOrderStatus", "{\"resultCode\":1,\"resultEntity\":" + orderStatus + "}");
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("index/getIndexSrItem", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("user/asset/getAuthAssetList", "{\"resultCode\":1,\"resultList\":[]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the me tab; idling runs the fragment transaction the click posts.
        main.findViewById(R.id.self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.userInfo = null;
        // Tab fragments are cached here by tag, such as index_3, and a stale one would belong to
        // an activity that no longer exists.
        APPCache.fragments.clear();
    }

    /** The badge over a shortcut, or null when it has none. */
    static TextView badge(View shortcut) {
        // The badge is taken to be the last child of the shortcut's parent. A holder of [icon,
        // TextView] yields the TextView, and a holder whose last child is not a TextView yields
        // null.
        ViewGroup holder = (ViewGroup) shortcut.getParent();
        return holder.getChildAt(holder.getChildCount() - 1) instanceof TextView
                ? (TextView) holder.getChildAt(holder.getChildCount() - 1) : null;
    }

    @Test
    public void theMeTabShowsTheUserTheOrderCountsAndOpensEachEntry() {
        MainActivity main = meTab("{\"payNum\":2,\"passingNum\":0,\"appraiseNum\":5}");
        // The fragment is read from APPCache.fragments under the same tag the fragment manager
        // uses, as the last assertion confirms.
        MyselfFragment me = (MyselfFragment) APPCache.fragments.get("index_3");
        View view = me.getView();
        // The appraise badge appearing marks that the order reply has been drawn.
        Backend.idleUntil(() -> badge(view.findViewById(R.id.layout_to_evaluate)) != null);
        assertEquals("Lily", ((TextView) view.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("13812345678", ((TextView) view.findViewById(R.id.tv_userphone)).getText().toString());
        assertEquals("2", badge(view.findViewById(R.id.layout_for_payment)).getText().toString());
        assertEquals("5", badge(view.findViewById(R.id.layout_to_evaluate)).getText().toString());
        // passingNum 0 adds no badge at all to the to-process entry.
        assertNull(badge(view.findViewById(R.id.layout_to_processed)));

        // Switching to home and back to me sends getOrderStatus again, this time with payNum 0 and
        // passingNum 1.
        Backend.answer("user/getOrderStatus", "{\"resultCode\":1,\"resultEntity\":{\"payNum\":0,\"passingNum\":1,\"appraiseNum\":5}}");
        main.findViewById(R.id.home).performClick();
        main.findViewById(R.id.self).performClick();
        Backend.idleUntil(() -> badge(view.findViewById(R.id.layout_to_processed)) != null);
        // The payment badge added earlier is hidden, not removed, once its count falls to 0.
        assertEquals(View.GONE, badge(view.findViewById(R.id.layout_for_payment)).getVisibility());

        assertOpens(main, view.findViewById(R.id.layout_user_information), MyInformationActivity.class);
        assertOpens(main, view.findViewById(R.id.tv_apply_setting), ApplySettingActivity.class);
        // The extra key is "positon" as the screen reads it; the two order entries open
        // OrderActivity on tabs 2 and 3.
        assertEquals(2, assertOpens(main, view.findViewById(R.id.layout_dpj), OrderActivity.class).getIntExtra("positon", -1));
        assertEquals(3, assertOpens(main, view.findViewById(R.id.layout_ywc), OrderActivity.class).getIntExtra("positon", -1));

        GridView grid = view.findViewById(R.id.grid_myself);
        // A null cell is one that starts no screen; the toast checked after the loop comes from
        // such a cell.
        Class<?>[] entries = {AssetsListActivity.class, ChangeMyAddress.class, CardStockActivity.class, null,
                FeedBackActivity.class, InviteFriendActivity.class, null};
        assertEquals(entries.length, grid.getCount());
        for (int i = 0; i < entries.length; i++) {
            // The position and id are both the cell index.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(entries[i] == null ? null : entries[i].getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
        assertEquals("请先绑定资产!", ShadowToast.getTextOfLatestToast());
        // After all the tab switches and clicks, the same fragment instance is still attached
        // under index_3, so the tab was reused and not recreated.
        assertSame(me, main.getSupportFragmentManager().findFragmentByTag("index_3"));
    }

    private static Intent assertOpens(MainActivity main, View entry, Class<?> screen) {
        entry.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
