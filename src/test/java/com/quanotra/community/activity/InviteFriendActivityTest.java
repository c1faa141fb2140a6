/*
 * Checks the invitation screen, reached from the fifth grid cell of the Me tab. The screen shows
 * the user's invite code from getUserInviteInfo, commits a friend's code, and shares the invite
 * link through the chat SDK classes. The SDK classes keep lists of what was sent
 * (WXAPIFactory.SENT_REQUESTS, Tencent.SHARES), which setUp clears so each test sees only its own
 * shares. Empty codes and the user's own code are refused locally, without a request.
 */
package com.quanotra.community.activity;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.fragment.MyselfFragmentTest;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        // inviteUrl ends in c=, and the shared link is this URL with inviteCode AB12 appended.
        Backend.answer("user/getUserInviteInfo", "{\"resultCode\":1,\"resultEntity\":{\"inviteCode\":\"AB12\","
                + "\"inviteUrl\":\"http://invite.example/i?c=\",\"inviteNum\":\"3\",\"byInviteCode\":\"\",\"byUserName\":\"\"}}");
        WXAPIFactory.SENT_REQUESTS.clear();
        Tencent.SHARES.clear();
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    private static String text(InviteFriendActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the Me tab, clicks grid position 5, builds the invitation screen from the intent that
     * click started, and waits until the screen shows the code AB12.
     */
    private static InviteFriendActivity fromTheMeTab() {
        MainActivity main = MyselfFragmentTest.meTab("{}");
        GridView grid = main.findViewById(R.id.grid_myself);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.idleUntil(() -> text(invite, R.id.tv_mycode).contains("AB12"));
        return invite;
    }

    @Test
    public void enteringAFriendsCodeShowsTheReplyToIt() {
        InviteFriendActivity invite = fromTheMeTab();
        assertEquals("邀请码:AB12", text(invite, R.id.tv_mycode));
        EditText code = invite.findViewById(R.id.edi_num);
        // An empty code, then the user's own code AB12, are each refused with a toast. Neither
        // sends commitInviteInfo.
        invite.findViewById(R.id.but_commit).performClick();
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        code.setText("AB12");
        invite.findViewById(R.id.but_commit).performClick();
        assertEquals("不能邀请自己", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitInviteInfo"));

        // A refused code shows resultMsg and keeps the inviter details layout hidden.
        Backend.answer("user/commitInviteInfo", "{\"resultCode\":0,\"resultMsg\":\"邀请码无效\"}");
        code.setText("ZZ99");
        invite.findViewById(R.id.but_commit).performClick();
        Backend.idleUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, invite.findViewById(R.id.layout_below2).getVisibility());

        // On success the layout turns visible with the inviter's name and code taken from the
        // reply, and the typed code is sent as simpleParam.
        Backend.answer("user/commitInviteInfo", "{\"resultCode\":1,\"resultEntity\":{\"byUserName\":\"Tom\","
                + "\"byInviteCode\":\"CD34\",\"inviteNum\":\"3\"}}");
        code.setText("CD34");
        invite.findViewById(R.id.but_commit).performClick();
        Backend.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CD34", Backend.lastBody("/commitInviteInfo").get("simpleParam").getAsString());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_below2).getVisibility());
        assertEquals("被邀请人昵称:Tom", text(invite, R.id.tv_hy1));
        assertEquals("被邀请码:CD34", text(invite, R.id.tv_hy2));
    }

    @Test
    public void theLinkIsSharedToWeChatChatMomentsAndQq() {
        InviteFriendActivity invite = fromTheMeTab();
        invite.findViewById(R.id.layout_wxhy).performClick();
        // With the package not installed, tapping share shows a toast and sends no request.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());

        // Installing a package under WECHAT_PACKAGE lets the screen's install check pass.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(invite.getPackageManager()).installPackage(weChat);
        invite.findViewById(R.id.layout_wxhy).performClick();
        invite.findViewById(R.id.layout_pxq).performClick();
        assertEquals(2, WXAPIFactory.SENT_REQUESTS.size());
        // The two taps send in order: chat gives the session scene and moments gives the timeline
        // scene, each with the same link and a non-empty thumbnail.
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals("http://invite.example/i?c=AB12", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
        }

        // The QQ share carries the same link under SHARE_TO_QQ_TARGET_URL.
        invite.findViewById(R.id.layout_qqhy).performClick();
        assertEquals("http://invite.example/i?c=AB12", Tencent.SHARES.get(0).getString(QQShare.SHARE_TO_QQ_TARGET_URL));
    }
}
