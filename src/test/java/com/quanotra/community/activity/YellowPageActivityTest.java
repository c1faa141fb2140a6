/*
 * Opens the yellow-pages screen through the intent BusinessUtils builds for the SrContact service,
 * then checks it against a two-entry contact list. The first entry is open on load, clicking
 * another entry closes it, and the phone icons dial that entry's numbers. A Register resident is
 * signed in before the test and signed out after it.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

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

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YellowPageActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void oneEntryIsOpenAtATimeAndItsNumbersAreDialled() {
        Backend.answer("sr/contact/getContactList", "{\"resultCode\":1,\"resultList\":["
                + "{\"name\":\"Office\",\"person\":\"Li\",\"personMobile\":\"13900000001\",\"tel1\":\"0571-1\",\"fax\":\"0571-2\",\"address\":\"Gate 1\"},"
                + "{\"name\":\"Clinic\",\"person\":\"Wu\",\"personMobile\":\"13900000002\",\"tel1\":\"0571-3\",\"fax\":\"0571-4\",\"address\":\"Block 5\"}]}");
        // Built from serviceToIntent, so the activity gets the same extras a service tile would
        // give it.
        YellowPageActivity activity = Robolectric.buildActivity(YellowPageActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrContact")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.id_expendlist);
        // The adapter is set only once the contact reply has been handled.
        Backend.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertNotNull(Backend.lastBody("/getContactList"));
        // Lays out the list so the expanded group's child row exists.
        Gestures.frame();
        assertTrue(list.isGroupExpanded(0));
        // Only Li's row is shown, so only group 0 starts expanded.
        assertEquals("[Li]", texts(list, R.id.item_name1).toString());

        // With group 0 open, the flat positions are 0 Office, 1 its child row and 2 Clinic, so
        // position 2 with id 1 clicks the second group.
        list.performItemClick(list.getChildAt(2), 2, 1);
        Gestures.frame();
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        assertEquals("[Block 5]", texts(list, R.id.item_name5).toString());
        // After the swap the positions are 0 Office, 1 Clinic and 2 Clinic's child row, so child 2
        // holds the icons: item_img2 dials personMobile and item_img3 dials tel1.
        list.getChildAt(2).findViewById(R.id.item_img2).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
        list.getChildAt(2).findViewById(R.id.item_img3).performClick();
        assertEquals("tel:0571-3", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
