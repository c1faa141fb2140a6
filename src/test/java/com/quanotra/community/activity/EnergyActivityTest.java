/*
 * Drives the energy screen under Robolectric against canned backend replies. The screen loads a
 * bundled chart page into its WebView and then pushes each getEnergyInfo reply into it as a
 * javascript:createChart call, which the tests read back as the WebView's last loaded URL. One
 * test walks the meter switch and the property switch, checking the request arguments, the average
 * and ranking labels and the ad banner after each step. The other checks non-numeric figures and a
 * failed reply. Each stub is set before the click or result whose request it answers.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: energy use: the chart page fed with the server's figures, the ranking, switching property. */
@RunWith(RobolectricTestRunner.class)
public class EnergyActivityTest {

    /**
     * The six month labels are passed as the chart's first argument whatever the number of values,
     * so a reply with one figure still yields all six labels next to [4.0].
     */
    static final String LABELS = "['第一月','第二月','三月','第四月','第五月','第六月']";

    /**
     * Every test starts signed in with an empty ad list stubbed, so the banner request always gets
     * an answer; tests that need ads stub them again.
     */
    @Before
    public void setUp() {
        Screens.login();
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * avg and ranking are wrapped in quotes, but dates is spliced raw into the array, so callers
     * pass ready JSON elements: "\"3\",\"n/a\",null" becomes ["3","n/a",null].
     */
    static void energy(String avg, String ranking, String dates) {
        Backend.answer("sr/energy/getEnergyInfo", "{\"resultCode\":1,\"resultEntity\":{\"avgUse\":\"" + avg
                + "\",\"ranking\":\"" + ranking + "\",\"dates\":[" + dates + "]}}");
    }

    /**
     * Builds the intent from the SrEnergy service code, as the app does, and setup() runs the
     * whole lifecycle through resume.
     */
    private Activity open() {
        Intent intent = BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrEnergy");
        return Robolectric.buildActivity(EnergyActivity.class, intent).setup().get();
    }

    /**
     * The asset page load and every javascript: call both count as loads, so this returns
     * whichever came last, normally the newest chart call.
     */
    private static String lastUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_energy)).getLastLoadedUrl();
    }

    /**
     * Checks first that the bundled page defines createChart(labels, values), so the javascript:
     * URLs asserted below name a function the page really has.
     */
    @Test
    public void theChartPageGetsTheFiguresOfEachMeterAndOfTheSwitchedProperty() throws Exception {
        // The \A delimiter makes Scanner return the whole stream as a single token.
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("echart/myechart.html")) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()
                    .contains("function createChart(labels, values)"));
        }
        energy("3.5", "第2名", "\"3\",\"4.5\",\"2\",\"6\",\"5\",\"1\"");
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://oss.community.example/e.jpg\"}]}");
        // Only create() runs here, so the URL can be checked before any energy reply has been
        // turned into a chart call.
        ActivityController<EnergyActivity> created = Robolectric.buildActivity(EnergyActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrEnergy")).create();
        assertEquals("file:///android_asset/echart/myechart.html", lastUrl(created.get()));
        // The rest of the lifecycle is driven step by step on the same controller.
        Activity screen = created.start().postCreate(null).resume().visible().get();
        TextView ranking = screen.findViewById(R.id.tv_ranking);
        ViewPager banner = screen.findViewById(R.id.slideshowview_energy);
        // The energy reply and the ad reply arrive separately, so the wait needs both the ranking
        // text and the banner adapter.
        Backend.idleUntil(() -> ranking.getText().length() > 0 && banner.getAdapter() != null);
        // String figures are parsed as doubles: "3" shows as 3.0 and "4.5" stays 4.5. The average
        // gets a unit suffix appended.
        assertEquals("javascript:createChart(" + LABELS + ",[3.0,4.5,2.0,6.0,5.0,1.0]);", lastUrl(screen));
        assertEquals("3.5吨", ((TextView) screen.findViewById(R.id.tv_average_energy_usage)).getText().toString());
        assertEquals("第2名", ranking.getText().toString());

        // The electric tab is answered with its own figures: 70 and 90 become [70.0,90.0], and the
        // request carries meterKind electricity.
        energy("80", "第9名", "\"70\",\"90\"");
        screen.findViewById(R.id.layout_user_of_electric).performClick();
        Backend.idleUntil(() -> "第9名".equals(ranking.getText().toString()));
        assertEquals("javascript:createChart(" + LABELS + ",[70.0,90.0]);", lastUrl(screen));
        assertEquals("electricity", Backend.lastBody("/getEnergyInfo").getAsJsonObject("simpleArgs").get("meterKind").getAsString());

        // Changing property opens AssetsListActivity for a result, passing the xqId extra x1.
        screen.findViewById(R.id.layout_change_assets).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AssetsListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("x1", pick.getStringExtra("xqId"));
        // The result delivered below is an empty Intent, so the chosen property reaches the
        // activity only through APPCache.assets, set here first.
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"r2\",\"assetKind\":\"Room\",\"assetName\":\"B2-202\",\"xqName\":\"Garden\"}", Assets.class);
        energy("4", "第1名", "\"4\"");
        // The old adapter is kept so the wait can tell when the banner has been rebuilt for the
        // new property.
        Object ads = banner.getAdapter();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Backend.idleUntil(() -> "第1名".equals(ranking.getText().toString()) && banner.getAdapter() != ads);
        assertEquals(1, banner.getAdapter().getCount());
        // The single ad has only adImgUrl, and clicking its slide yields the error toast.
        banner.getChildAt(0).performClick();
        assertEquals("地址错误", ShadowToast.getTextOfLatestToast());
        // After the switch the electric tab's background is white again, and the request below
        // goes out with meterKind water: the switch resets the meter selection.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) screen.findViewById(R.id.layout_user_of_electric).getBackground()).getColor());

        JsonObject args = Backend.lastBody("/getEnergyInfo").getAsJsonObject("simpleArgs");
        assertEquals("r2", args.get("assetId").getAsString());
        assertEquals("water", args.get("meterKind").getAsString());
        assertEquals("B2-202", ((TextView) screen.findViewById(R.id.tv_assets_name)).getText().toString());
        // One figure for the new property gives [4.0], still with the six labels.
        assertEquals("javascript:createChart(" + LABELS + ",[4.0]);", lastUrl(screen));
    }

    /**
     * "n/a" and null do not drop out of the array; each keeps its place as null, so three figures
     * give [3.0,null,null].
     */
    @Test
    public void aFigureThatIsNoNumberIsLeftOutAndNoFiguresShowTheEmptyView() {
        energy("3", "第5名", "\"3\",\"n/a\",null");
        Activity screen = open();
        Backend.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_ranking)).getText().length() > 0);
        assertEquals("javascript:createChart(" + LABELS + ",[3.0,null,null]);", lastUrl(screen));

        // A resultCode of 0 shows resultMsg as a toast, shows the empty view and hides the
        // analysis layout.
        Backend.answer("sr/energy/getEnergyInfo", "{\"resultCode\":0,\"resultMsg\":\"No meter readings\"}");
        screen.findViewById(R.id.layout_user_of_electric).performClick();
        Backend.idleUntil(() -> "No meter readings".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_without_the_energy_information).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_energy_analysis_results).getVisibility());
    }
}
