/*
 * Checks the city choice screen under Robolectric: how the backend's city list is sorted by its
 * mark, the search filter, the letter bar, and the button for the city the device is in. open
 * grants location access, stores a last known network fix, and makes the geocoder name the given
 * city. It then builds the screen with selectType 1 and waits until the list has an adapter. A
 * test may replace setUp's city answer before calling open.
 */
package com.quanotra.community.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.VFunApplication;
import com.quanotra.community.framework.view.select.SortLetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    private SelectCityActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Backend.reset();
        // The marks come in the order S, B, S; sorting puts Beijing first and keeps Shanghai
        // before Shenzhen.
        Backend.answer("login/getCityList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"310100\",\"itemName\":\"Shanghai\",\"extend\":\"S\"},"
                + "{\"itemCode\":\"110100\",\"itemName\":\"Beijing\",\"extend\":\"B\"},"
                + "{\"itemCode\":\"440300\",\"itemName\":\"Shenzhen\",\"extend\":\"S\"}]}");
    }

    /** Opens the screen as the log-in does, with the device located in the given city. */
    private void open(String locatedCity) {
        VFunApplication app = (VFunApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(1);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(locatedCity);
        // The location stand-in's own geocoder names the city of the fix.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(app.locationService, "client"), "geocoder");
        // The geocoder answers with the one address whose locality is locatedCity, and that name
        // is what the located-city button shows.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        activity = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent().putExtra("selectType", 1)).setup().get();
        list = activity.findViewById(R.id.list_city);
        Backend.idleUntil(() -> list.getAdapter() != null);
    }

    /**
     * Reads the names in adapter order, so tests compare the on-screen order as a string such as
     * [Beijing, Shanghai, Shenzhen].
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortLetter) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void citiesOfTheSameMarkKeepTheirOrder() {
        // Both cities share the mark # and arrive as One then Two, so keeping that order shows the
        // sort leaves ties as they came.
        Backend.answer("login/getCityList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"1\",\"itemName\":\"One\",\"extend\":\"#\"},{\"itemCode\":\"2\",\"itemName\":\"Two\",\"extend\":\"#\"}]}");
        open("Shanghai");
        assertEquals("[One, Two]", shown().toString());
    }

    @Test
    public void theSortedListAndTheLocatedCityEachOpenTheCommunityChoice() {
        open("Shanghai");
        Button located = activity.findViewById(R.id.btn_city_name);
        assertEquals("[Beijing, Shanghai, Shenzhen]", shown().toString());
        assertEquals("Shanghai", located.getText().toString());

        located.performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectCommunityActivity.class.getName(), next.getComponent().getClassName());
        // The located name Shanghai is matched to its code 310100 from the list answer.
        assertEquals("310100", next.getStringExtra("itemCode"));

        // Position 0 of the sorted list is Beijing. isChangeCommunity is read with default true,
        // so false proves it was sent as false.
        shadowOf(list).performItemClick(0);
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("110100", next.getStringExtra("itemCode"));
        assertEquals("Beijing", next.getStringExtra("itemName"));
        assertFalse(next.getBooleanExtra("isChangeCommunity", true));
    }

    @Test
    public void theSearchFiltersTheListAndTheLetterBarJumpsToItsLetter() {
        open("Shanghai");
        EditText search = activity.findViewById(R.id.edit_search_city);
        // Matching ignores case: sh keeps Shanghai and Shenzhen and drops Beijing.
        search.setText("sh");
        assertEquals("[Shanghai, Shenzhen]", shown().toString());
        // With no match, the no-service text replaces the city layout; a later match or an empty
        // search brings the layout back.
        search.setText("xyz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_not_open_services).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_city).getVisibility());
        search.setText("bei");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_city).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_not_open_services).getVisibility());
        search.setText("");
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_city).getVisibility());

        View bar = activity.findViewById(R.id.sidrbar_city);
        long now = SystemClock.uptimeMillis();
        // The bar shows the letters B and S: a touch on its lower half is on S.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3 / 4f, 0));
        assertEquals(1, list.getSelectedItemPosition());
    }

    @Test
    public void aLocatedCityWithoutServiceIsRefused() {
        // Hangzhou is absent from the city answer, so the located-city button refuses it with a
        // toast and starts nothing.
        open("Hangzhou");

        activity.findViewById(R.id.btn_city_name).performClick();

        assertEquals("当前定位城市暂未开通服务!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
