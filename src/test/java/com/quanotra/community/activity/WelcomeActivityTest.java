/*
 * Drives the welcome screen under Robolectric along its two launch paths. On a first launch it
 * shows a three-page guide, then a splash ad, then the log-in screen. On a later launch, with a
 * Simpleness row already saved, it skips the guide and routes on the stored user. Each test starts
 * with Backend.reset, and tearDown clears the static APPCache.user so one test's user is never
 * seen by the next. Replies are set with Backend.answer before the activity is built.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Simpleness;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    @Test
    public void theGuideEndsInTheSplashAdAndTwoSecondsLaterTheLogIn() throws Exception {
        File ad = new File(Backend.DATA, "files/files.community.example/ad/splash.png");
        // Files.write does not create missing directories, so the ad folder is made first.
        ad.getParentFile().mkdirs();
        // The file path repeats the host and path of the adImgUrl answered just below, so the
        // splash image is already on disk under Backend.DATA.
        Files.write(ad.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":"
                + "[{\"adImgUrl\":\"http://files.community.example/ad/splash.png\"}]}");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = activity.findViewById(R.id.fragment_guide_viewpager);
        View start = activity.findViewById(R.id.startBtn);
        // The guide has three pages, and the start button stays hidden until the last one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());

        // On the last page v_dot1 is gone, paging back brings it back, and paging forward again
        // shows the start button, so visibility follows every page change.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, activity.findViewById(R.id.v_dot1).getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_dot1).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Runs the work the click posted to the main looper before anything is checked.
        shadowOf(getMainLooper()).idle();

        // The click records in the last saved Simpleness row that the guide has been seen.
        assertFalse(DataSupport.findLast(Simpleness.class).isFirst());
        ImageView splash = activity.findViewById(R.id.img_top);
        // The splash image loads asynchronously, so this waits for a drawable instead of checking
        // at once.
        Backend.idleUntil(() -> splash.getDrawable() != null);
        assertEquals(View.VISIBLE, ((View) splash.getParent()).getVisibility());
        assertEquals("GuidePage", Backend.lastBody("/getAdInfoByAdPlace").get("simpleParam").getAsString());
        // Log-in starts after exactly two seconds: nothing at 1900 ms, then LoginActivity once
        // another 100 ms reaches 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes itself, so it is not left on the back stack under log-in.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondLaunchSkipsTheGuideAndTakesAStoredUserToTheCityChoiceOrHisCommunity() {
        new Simpleness().save();
        new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"\",\"xqName\":\"\"}", User.class).save();
        // The user has a token but an empty xqId, so the route is the city choice.
        assertEquals(SelectCityActivity.class.getName(), launch().getComponent().getClassName());

        // A second user row with xqId x1 turns the route into MainActivity, so the earlier row
        // with empty ids no longer decides it.
        new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"xqName\":\"Garden\"}", User.class).save();
        Intent main = launch();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isUpdate", false));
    }

    @Test
    public void aBlankAdReplyStillShowsTheSplash() {
        new Simpleness().save();
        // The only check is the idleUntil condition that the image's parent becomes visible, even
        // though the ad reply is empty.
        Backend.answer("ad/getAdInfoByAdPlace", "");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        View splash = (View) activity.findViewById(R.id.img_top).getParent();
        Backend.idleUntil(() -> splash.getVisibility() == View.VISIBLE);
    }

    private Intent launch() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // A missing guide pager proves the guide was skipped; idling two seconds then covers the
        // delayed start of the next screen.
        assertNull(activity.findViewById(R.id.fragment_guide_viewpager));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }
}
