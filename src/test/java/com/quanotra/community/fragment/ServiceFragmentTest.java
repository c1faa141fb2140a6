/*
 * Opens the services tab of MainActivity, whose property-housekeeper and life-service grids both
 * ask sr/getSrItemByKind and get the same four tiles. The tiles cover the cases a click can meet.
 * SrContact is open, SrWater is switched off with useFlag 0, and SrPraise and SrRepair are used by
 * the second test with a visitor and with a user who has not confirmed any property. setUp keeps
 * main and both grids in fields, and they are ready once both adapters exist.
 */
package com.quanotra.community.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.activity.AssetsChoiceActivity;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.MainActivity;
import com.quanotra.community.activity.PraiseActivty;
import com.quanotra.community.activity.YellowPageActivity;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

    private MainActivity main;
    private GridView property;
    private GridView life;

    @Before
    public void setUp() {
        Resident.signIn("Register");
        // The ad has empty URLs, which only needs to be a valid non-empty list.
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"\",\"adHtmlUrl\":\"\"}]}");
        Backend.answer("index/getIndexSrItem", "{\"resultCode\":1,\"resultList\":[]}");
        // Both grids ask the same path: each shows these four tiles.
        Backend.answer("sr/getSrItemByKind", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"SrContact\",\"itemName\":\"Yellow pages\",\"useFlag\":\"1\",\"custType\":\"000\"},"
                + "{\"itemCode\":\"SrWater\",\"itemName\":\"Water\",\"useFlag\":\"0\",\"custType\":\"000\"},"
                + "{\"itemCode\":\"SrPraise\",\"itemName\":\"Praise\",\"useFlag\":\"1\",\"custType\":\"011\"},"
                + "{\"itemCode\":\"SrRepair\",\"itemName\":\"Repairs\",\"useFlag\":\"1\",\"custType\":\"001\"}]}");
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isUpdate", false)).setup().get();
        // Switches to the services tab; idling runs the fragment transaction.
        main.findViewById(R.id.service).performClick();
        shadowOf(getMainLooper()).idle();
        property = main.findViewById(R.id.grid_property_housekeeper);
        life = main.findViewById(R.id.grid_Life_service);
        Backend.idleUntil(() -> property.getAdapter() != null && life.getAdapter() != null);
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void theServicesTabShowsBothGridsAndATileOpensItsScreen() {
        List<String> kinds = new ArrayList<>();
        // Each recorded request holds a path and its body as a JSON string, so the body is parsed
        // again to read simpleParam.
        for (JsonObject request : Backend.requests()) {
            if (request.get("path").getAsString().endsWith("/getSrItemByKind")) {
                kinds.add(new Gson().fromJson(request.get("body").getAsString(), JsonObject.class).get("simpleParam").getAsString());
            }
        }
        // The two grids may send their requests in either order, so the kinds are sorted before
        // they are compared.
        kinds.sort(null);
        assertEquals("[ShSrKind, WySrKind]", kinds.toString());
        assertEquals("SrIndexTop", Backend.lastBody("/getAdInfoByAdPlace").get("simpleParam").getAsString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_property_housekeeper).getVisibility());
        // The switched-off tile is still counted, giving 4 cells in each grid.
        assertEquals(4, property.getCount());
        assertEquals(4, life.getCount());

        shadowOf(life).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(YellowPageActivity.class.getName(), next.getComponent().getClassName());
        // The life grid's first tile, SrContact, opens the yellow pages and passes its itemCode
        // along.
        assertEquals("SrContact", next.getStringExtra("itemCode"));

        // Cell 1 is SrWater with useFlag 0: it only shows the not-yet-open toast and starts
        // nothing.
        shadowOf(property).performItemClick(1);
        assertEquals("该服务在当前小区暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aVisitorIsSentToLogInAndAUserWithoutPropertyToTheAssetChoice() {
        // The user is swapped mid-test, so the click's outcome depends on the user at click time.
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"userType\":\"Visitor\"}", User.class);
        // Cell 2, SrPraise with custType 011, sends a Visitor to log in.
        shadowOf(property).performItemClick(2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"userType\":\"Register\"}", User.class);
        // The same cell opens PraiseActivty for a Register user.
        shadowOf(property).performItemClick(2);
        assertEquals(PraiseActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Cell 3, SrRepair with custType 001, starts nothing at first and asks in a dialog whether
        // to confirm an asset.
        shadowOf(property).performItemClick(3);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有进行资产认证，是否去认证资产", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before checking that the asset choice screen
        // started.
        shadowOf(getMainLooper()).idle();
        assertEquals(AssetsChoiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
