/*
 * Checks the community choice screen reached from the city choice for Shanghai. Districts narrow
 * the backend's community list, the search filters it, and choosing a community stores it and
 * opens the main screen. setUp saves a registered user with no community through LitePal, caches
 * the last stored user, answers the district and community lists, and builds the screen with the
 * city extras. tearDown clears the cached user, property and user info.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCommunityActivityTest {

    private SelectCommunityActivity activity;
    private ListView areas;
    private ListView communities;

    @Before
    public void setUp() {
        Backend.reset();
        // Signed in without a community, stored as the log-in stores him.
        new Gson().fromJson("{\"tokenId\":\"tk\",\"userType\":\"Register\",\"xqId\":\"\",\"xqName\":\"\"}", User.class).save();
        // The cached user is read back from storage, and the later choice request carries its
        // tokenId tk.
        APPCache.user = DataSupport.findLast(User.class);
        Backend.answer("login/getAreaList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"310101\",\"itemName\":\"Huangpu\",\"extend\":\"2\"},"
                + "{\"itemCode\":\"310104\",\"itemName\":\"Xuhui\",\"extend\":\"1\"}]}");
        Backend.answer("login/getXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x2\",\"xqName\":\"Lake View\",\"xqFLetter\":\"LAKEVIEW\"},"
                + "{\"xqId\":\"x1\",\"xqName\":\"Garden\",\"xqFLetter\":\"GARDEN\"}]}");
        // As the city choice starts it.
        activity = Robolectric.buildActivity(SelectCommunityActivity.class, new Intent()
                .putExtra("itemCode", "310100").putExtra("itemName", "Shanghai")
                .putExtra("isChangeCommunity", false)).setup().get();
        areas = activity.findViewById(R.id.list_city_area);
        communities = activity.findViewById(R.id.list_community);
        Backend.idleUntil(() -> communities.getAdapter() != null);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.property = null;
        APPCache.userInfo = null;
    }

    /**
     * Returns simpleArgs as text whether it was sent as a string or an object, so an object
     * compares as JSON text like {"city":"310100","area":""}.
     */
    private String simpleArgs(String path) {
        JsonElement args = Backend.lastBody(path).get("simpleArgs");
        return args.isJsonPrimitive() ? args.getAsString() : args.toString();
    }

    @Test
    public void aDistrictsCommunityChosenOpensTheMainScreenInIt() {
        assertEquals("Shanghai", ((TextView) activity.findViewById(R.id.tv_the_current_location_city)).getText().toString());
        // There are three rows for two districts. Position 2 picks Xuhui, the second district, so
        // the extra row comes first, and the first query sends an empty area for the whole city.
        assertEquals(3, areas.getCount());
        assertEquals("310100", Backend.lastBody("/getAreaList").get("simpleParam").getAsString());
        assertEquals("{\"city\":\"310100\",\"area\":\"\"}", simpleArgs("/getXqList"));
        assertEquals(2, communities.getCount());

        Backend.answer("login/getXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x3\",\"xqName\":\"Riverside\",\"xqFLetter\":\"RIVERSIDE\"}]}");
        shadowOf(areas).performItemClick(2);
        Backend.idleUntil(() -> communities.getCount() == 1);
        assertEquals("{\"city\":\"310100\",\"area\":\"310104\"}", simpleArgs("/getXqList"));

        // The answer holds the user now in Riverside; after the choice, the last stored user has
        // that community name, and the main screen shows it as its title.
        Backend.answer("login/chooseXq", "{\"resultCode\":1,\"isChgCache\":\"1\",\"resultEntity\":"
                + "{\"tokenId\":\"tk\",\"userType\":\"Register\",\"xqId\":\"x3\",\"xqName\":\"Riverside\"}}");
        shadowOf(communities).performItemClick(0);
        Backend.idleUntil(activity::isFinishing);
        assertEquals("x3", Backend.lastBody("/chooseXq").get("simpleParam").getAsString());
        assertEquals("tk", Backend.lastBody("/chooseXq").get("tokenId").getAsString());
        assertEquals("新增小区成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("Riverside", DataSupport.findLast(User.class).getXqName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Riverside", ((TextView) main.findViewById(R.id.tv_home_title)).getText().toString());
    }

    @Test
    public void aSearchWithoutMatchTellsSoAndAMatchFilters() {
        EditText search = activity.findViewById(R.id.edit_search_commuity);

        // A search with no match only shows a not-found toast and leaves both communities listed.
        search.setText("zzz");
        assertEquals("找不到该小区", ShadowToast.getTextOfLatestToast());
        assertEquals(2, communities.getCount());

        // Matching ignores case, and filtering alone neither sends a choice nor closes the screen.
        search.setText("lake");
        assertEquals(1, communities.getCount());
        assertNull(Backend.lastBody("/chooseXq"));
        assertFalse(activity.isFinishing());
    }
}
