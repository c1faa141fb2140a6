/*
 * Tests the list of the resident's authorised properties. Each test opens AssetsListActivity over
 * the two-asset reply, then swipes rows and confirms or refuses a delete, or picks a row. Without
 * an xqId extra the screen uses the signed-in community x1, shows the add button and lets rows
 * swipe open to a delete menu. With xqId it asks for that community, hides add, has no menu, and a
 * tap returns the pick. The helpers open the screen, perform a right-to-left drag and reach the
 * menu button inside a row.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: my properties: the list, delete through the swipe menu, add, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class AssetsListActivityTest {

    /**
     * A room held as Owner and a stall held as Renter. The second row, c2, is the one deleted or
     * picked below.
     */
    static final String TWO = "{\"resultCode\":1,\"resultList\":["
            + "{\"assetId\":\"r1\",\"assetKind\":\"Room\",\"assetName\":\"B1-101\",\"xqName\":\"Garden\",\"realTypeName\":\"Owner\"},"
            + "{\"assetId\":\"c2\",\"assetKind\":\"Carport\",\"assetName\":\"P-02\",\"xqName\":\"Garden\",\"realTypeName\":\"Renter\"}]}";

    @Before
    public void setUp() {
        Resident.signIn("Owner");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /**
     * The activity comes back through holder[0] beside the returned list. The wait for two
     * laid-out rows lets callers use getChildAt at once.
     */
    private ListView open(Intent intent, Activity[] holder) {
        Backend.answer("user/asset/getAuthAssetList", TWO);
        holder[0] = Robolectric.buildActivity(AssetsListActivity.class, intent).setup().get();
        ListView list = holder[0].findViewById(R.id.swipe_list_assets);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /** Drags the row at position from right to left, as a finger would, and opens its menu. */
    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        // The drag runs at the row's vertical middle, from 10 px inside the right edge to x 10, so
        // it stays on that row across almost its full width.
        float y = row.getTop() + row.getHeight() / 2f;
        Gestures.drag(list, list.getWidth() - 10, y, 10, y);
        // Advancing the main looper 500 ms lets delayed work started by the drag run before the
        // menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View menuButton(ListView list, int position) {
        // The row's first child holds the menu buttons, and clicking its first one brings up the
        // delete dialog. With no menu, that holder has no children, as the xqId test checks.
        return ((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theListShowsBothAndTheSwipeMenuDeletesTheSecondAndAddOpensTheChoice() {
        Activity[] a = new Activity[1];
        ListView list = open(new Intent().putExtra("isChange", false), a);
        assertEquals("P-02", ((TextView) list.getChildAt(1).findViewById(R.id.tv_asset_name)).getText().toString());
        assertEquals("Renter", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_identity)).getText().toString());
        assertEquals("x1", Backend.lastBody("/getAuthAssetList").get("xqId").getAsString());

        swipe(list, 1);
        menuButton(list, 1).performClick();
        // Both replies are set before confirming: the delete succeeds, and the list reload then
        // returns only r1.
        Backend.answer("user/asset/delAuthAsset", "{\"resultCode\":1,\"isChgCache\":\"0\",\"resultEntity\":{\"tokenId\":\"tk\"}}");
        Backend.answer("user/asset/getAuthAssetList", "{\"resultCode\":1,\"resultList\":["
                + "{\"assetId\":\"r1\",\"assetKind\":\"Room\",\"assetName\":\"B1-101\",\"xqName\":\"Garden\"}]}");
        // Confirming the dialog posts delAuthAsset with the swiped row's assetId, c2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (ShadowToast.getTextOfLatestToast() == null) { // up to the delete's answer, before the reload's
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A drag of zero length at the first row's middle is sent while the reload is still
        // pending. The list must still end with one row.
        float y = list.getChildAt(0).getBottom() / 2f;
        Gestures.drag(list, 20, y, 20, y);
        Backend.idleUntil(() -> list.getCount() == 1);

        assertEquals("c2", Backend.lastBody("/delAuthAsset").getAsJsonObject("simpleArgs").get("assetId").getAsString());
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // After the delete, the cached current asset is r1, the one asset left.
        assertEquals("r1", APPCache.assets.getAssetId());
        a[0].findViewById(R.id.layout_add_assets).performClick();
        assertEquals(AssetsChoiceActivity.class.getName(),
                shadowOf(a[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedDeleteShowsTheServerMessageAndKeepsTheRows() {
        Activity[] a = new Activity[1];
        ListView list = open(new Intent(), a);
        swipe(list, 0);
        menuButton(list, 0).performClick();
        // The refusal's resultMsg becomes the toast, and the two rows are kept.
        Backend.answer("user/asset/delAuthAsset", "{\"resultCode\":0,\"resultMsg\":\"in use\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("in use", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
    }

    @Test
    public void withXqIdATapPicksTheCurrentPropertyAndNothingSwipes() {
        Activity[] a = new Activity[1];
        // The xqId extra replaces the signed-in community x1 in the request.
        ListView list = open(new Intent().putExtra("xqId", "x7"), a);
        assertEquals("x7", Backend.lastBody("/getAuthAssetList").get("xqId").getAsString());
        assertEquals(View.GONE, a[0].findViewById(R.id.layout_add_assets).getVisibility());
        swipe(list, 1);
        // No dialog and an empty menu holder show that the swipe did nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildCount());

        // In this mode a tap sets APPCache.assets to the tapped asset and finishes with RESULT_OK
        // for the caller.
        shadowOf(list).performItemClick(1);

        assertEquals("c2", APPCache.assets.getAssetId());
        assertEquals(Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
        assertTrue(a[0].isFinishing());
    }
}
