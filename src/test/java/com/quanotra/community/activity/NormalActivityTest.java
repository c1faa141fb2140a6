/*
 * Tests the notice detail screen: its web page, its ad banner, posting a comment, and the share
 * dialog. open builds the intent with the extras a notice list passes. Resident.signIn and signOut
 * bracket each test. The share SDK classes keep static lists of sent requests and shares, and
 * setUp and tearDown clear them so each test sees only its own.
 */
package com.quanotra.community.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NormalActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
        WXAPIFactory.SENT_REQUESTS.clear();
        Tencent.SHARES.clear();
    }

    @After
    public void tearDown() {
        Resident.signOut();
        WXAPIFactory.SENT_REQUESTS.clear();
        Tencent.SHARES.clear();
    }

    /** The notice as NoticeFragment opens it. */
    private NormalActivity open() {
        // The title, summary and URL here are the values the share test expects in every message.
        Intent intent = new Intent().putExtra("notifyId", "n7").putExtra("notifyUrl", "http://cms.community.example/n7.html")
                .putExtra("isComment", "1").putExtra("notifyImage", "").putExtra("notifyTitle", "Water off")
                .putExtra("simpleContent", "Tuesday 9-12");
        return Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
    }

    @Test
    public void theNoticeShowsItsPageAndBannerAndACommentIsPostedThenShown() {
        // The first ad has an empty adHtmlUrl and the second has a link; the test clicks the
        // second ad and expects that link in the started WebViewActivity.
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://cdn.community.example/a.png\","
                + "\"adHtmlUrl\":\"\"},{\"adImgUrl\":\"http://cdn.community.example/b.png\",\"adHtmlUrl\":\"http://shop.community.example/b\"}]}");
        Backend.answer("sr/notify/commitComment", "{\"resultCode\":1}");
        NormalActivity activity = open();
        AutoPlayingViewPager banner = activity.findViewById(R.id.slideshowView_normal);
        assertEquals("http://cms.community.example/n7.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.normal_webview)).getLastLoadedUrl());
        Backend.idleUntil(() -> banner.getAdapter() != null);
        assertEquals(2, banner.getAdapter().getCount());
        // The banner is requested with the SrNotify ad place.
        assertEquals("SrNotify", Backend.lastBody("/getAdInfoByAdPlace").get("simpleParam").getAsString());
        // The banner jumps to page 1 without animation, and a frame runs before the child at index
        // 1 is clicked.
        banner.setCurrentItem(1, false);
        com.quanotra.community.framework.pulltorefresh.Gestures.frame();
        banner.getChildAt(1).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://shop.community.example/b", ad.getStringExtra("url"));

        // Sending with an empty field shows a toast, and no request is sent.
        activity.findViewById(R.id.button_normal).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitComment"));

        ((EditText) activity.findViewById(R.id.editext_pinglun)).setText("Thanks for the notice");
        activity.findViewById(R.id.button_normal).performClick();
        // After a successful comment the screen opens CheckCommentsActivity, so the test waits for
        // a started activity.
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JsonObject args = Backend.lastBody("/commitComment").getAsJsonObject("simpleArgs");
        // The body nests the text under commnetText and the notice id under itemId, both inside
        // simpleArgs.
        assertEquals("Thanks for the notice", args.get("commnetText").getAsString());
        assertEquals("n7", args.get("itemId").getAsString());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("n7", comments.getStringExtra("notifyId"));

        activity.findViewById(R.id.img_pinglun_number).performClick();
        comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comment-count icon passes the comment list endpoint as the url extra.
        assertEquals("https://api.portal.example/rest/sr/notify/getCommentList", comments.getStringExtra("url"));
    }

    @Test
    public void theShareDialogSendsTheNoticeToQqAndToWeChatOnceInstalled() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        NormalActivity activity = open();
        activity.findViewById(R.id.id_title_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the client package is missing, the chat share only shows a toast and sends
        // nothing.
        dialog.findViewById(R.id.layout_wxhy).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WXAPIFactory.SENT_REQUESTS.size());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // Installing a package named WXAPIFactory.WECHAT_PACKAGE makes the screen treat the client
        // as present.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        dialog.findViewById(R.id.layout_wxhy).performClick();
        dialog.findViewById(R.id.layout_pxq).performClick();
        dialog.findViewById(R.id.layout_qqhy).performClick();

        // Requests are kept in click order: index 0 is the chat share and index 1 the timeline
        // share; the QQ share is recorded separately in Tencent.SHARES.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("Water off", moments.message.title);
        assertEquals("http://cms.community.example/n7.html", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        Bundle qq = Tencent.SHARES.get(0);
        assertEquals("Water off", qq.getString("title"));
        assertEquals("Tuesday 9-12", qq.getString("summary"));
        assertEquals("http://cms.community.example/n7.html", qq.getString("targetUrl"));
    }
}
