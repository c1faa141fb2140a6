/*
 * Covers the profile screen and its edit screens: changing the nickname from the Me tab, uploading
 * a new avatar, and changing the real name before logging out. Each editor is started for a result
 * and built from the captured intent. The editor's result is then fed back to the profile with
 * receiveResult, so the profile handles it as it would on a device. setUp caches a registered
 * user, and tearDown clears the cached user, the user info and the fragments.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.entity.UserInfo;
import com.quanotra.community.fragment.MyselfFragmentTest;
import com.quanotra.community.framework.photopicker.PhotoPickerActivity;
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
import java.util.Collections;

import static com.quanotra.community.activity.RentHouseActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        // The registered user is cached in memory only; its xqId x1 is the value the logout test
        // expects to see sent.
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"xqName\":\"Garden\","
                + "\"userType\":\"Register\",\"userName\":\"Lily\",\"userMobile\":\"13812345678\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.userInfo = null;
        APPCache.fragments.clear();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileFromTheMeTabChangesTheNicknameThere() {
        // An empty custName is answered so the profile shows its placeholder for the real name.
        Backend.answer("login/getCustInfo", "{\"resultCode\":1,\"resultEntity\":{\"userName\":\"Lily\",\"custName\":\"\"}}");
        // meTab opens MainActivity on the Me tab, and waiting for APPCache.userInfo ensures the
        // profile reply is cached before the profile opens.
        MainActivity main = MyselfFragmentTest.meTab("{}");
        Backend.idleUntil(() -> APPCache.userInfo != null);
        main.findViewById(R.id.layout_user_information).performClick();
        MyInformationActivity profile = Robolectric.buildActivity(MyInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Lily", text(profile, R.id.tv_nickname));
        assertEquals("暂无", text(profile, R.id.tv_real_name));

        profile.findViewById(R.id.rl_name).performClick();
        // The nickname editor is built from the intent that was started for a result, so its
        // result can be returned to the profile.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        UpdateMyInfoActivity nickname = Robolectric.buildActivity(UpdateMyInfoActivity.class, edit).setup().get();
        EditText name = nickname.findViewById(R.id.et_name);
        assertEquals("Lily", name.getText().toString());
        // An empty name is refused locally with a toast, and no update request is sent.
        name.setText("");
        nickname.findViewById(R.id.tv_save).performClick();
        assertEquals("名字为空!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/updateRegInfo"));

        Backend.answer("user/updateRegInfo", "{\"resultCode\":1,\"resultEntity\":{\"userName\":\"Lily W\"}}");
        // The spaces around the name are trimmed before it is sent, as the userName assertion
        // below requires.
        name.setText(" Lily W ");
        nickname.findViewById(R.id.tv_save).performClick();
        Backend.idleUntil(nickname::isFinishing);
        assertEquals("Lily W", Backend.lastBody("/updateRegInfo").get("userName").getAsString());
        // Feeding the editor's result back updates the profile, and the Me tab's username label
        // changes as well.
        shadowOf(profile).receiveResult(edit, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        assertEquals("Lily W", text(profile, R.id.tv_nickname));
        assertEquals("Lily W", text(main, R.id.tv_username));
    }

    @Test
    public void aNewAvatarIsUploadedAndSaved() throws Exception {
        // The info is cached directly so the profile can open without going through the Me tab.
        APPCache.userInfo = new Gson().fromJson("{\"userName\":\"Lily\"}", UserInfo.class);
        Backend.answer("user/updateRegInfo", "{\"resultCode\":1,\"resultEntity\":{}}");
        MyInformationActivity profile = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        profile.findViewById(R.id.rl_touxiang).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        UpdateMyInfoActivity avatar = Robolectric.buildActivity(UpdateMyInfoActivity.class, edit).setup().get();
        avatar.findViewById(R.id.tv_save).performClick();
        // Choosing item 1 of the source dialog opens the photo picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The first pick names a file that does not exist in the files dir; confirming it must end
        // in the upload-failure toast with no profile update.
        shadowOf(avatar).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(avatar.getFilesDir() + "/gone.jpg"))));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.lastBody("/updateRegInfo"));
        // Next a real picture from RentHouseActivityTest.picture is picked, and this time the
        // upload and the profile update succeed.
        shadowOf(avatar).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture("me.jpg")))));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(avatar::isFinishing);

        // custIcon must be a URL under the avatar folder; the same value is cached in
        // APPCache.userInfo, and the editor returns portraitCode.
        String icon = Backend.lastBody("/updateRegInfo").get("custIcon").getAsString();
        assertTrue(icon, icon.startsWith("http://oss.community.example/community-images/avatar/"));
        assertEquals(icon, APPCache.userInfo.getCustIcon());
        assertEquals(UpdateMyInfoActivity.portraitCode, shadowOf(avatar).getResultCode());
        // The test waits until RentHouseActivityTest.stored(icon) is a file, so the uploaded
        // object exists before the test ends.
        Backend.idleUntil(() -> RentHouseActivityTest.stored(icon).isFile());
    }

    @Test
    public void theRealNameIsChangedAndLoggingOutReturnsToLogIn() {
        APPCache.userInfo = new Gson().fromJson("{\"userName\":\"Lily\",\"custName\":\"Li Li\"}", UserInfo.class);
        // Both replies are bare successes; the logout reply also carries isChgCache 2.
        Backend.answer("user/updateRegInfo", "{\"resultCode\":1}");
        Backend.answer("user/logout", "{\"resultCode\":1,\"isChgCache\":\"2\"}");
        MyInformationActivity profile = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        assertEquals("Li Li", text(profile, R.id.tv_real_name));
        profile.findViewById(R.id.layout_real_name).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        UpdateUserInfoActivity realName = Robolectric.buildActivity(UpdateUserInfoActivity.class, edit).setup().get();
        ((EditText) realName.findViewById(R.id.et_user_name)).setText("Wang Li");
        realName.findViewById(R.id.tv_user_save).performClick();
        Backend.idleUntil(realName::isFinishing);
        assertEquals("Wang Li", Backend.lastBody("/updateRegInfo").get("custName").getAsString());
        shadowOf(profile).receiveResult(edit, shadowOf(realName).getResultCode(), shadowOf(realName).getResultIntent());
        assertEquals("Wang Li", text(profile, R.id.tv_real_name));

        profile.findViewById(R.id.b_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(profile::isFinishing);
        JsonObject sent = Backend.lastBody("/logout");
        assertEquals("x1", sent.get("simpleParam").getAsString());
        assertNull(APPCache.user);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
