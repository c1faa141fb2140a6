/*
 * Shows the user's own invite code, lets them submit the code of the person who invited them, and
 * shares an invite link through WeChat or QQ. onCreate registers the WeChat API, creates the QQ
 * handle, then sends two POST requests: one for invite info and one for banner images. Every
 * response comes back through onTextSuccess, where the request code picks the parser: 1 for invite
 * info, 2 for a submitted code, 101 for banners. The share buttons build their link from the URL
 * and code saved while handling response 1.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.InviteFriend;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * QQ SDK handle created in onCreate and used only by the QQ share button.
	 */
	private Tencent mTencent;
	/**
	 * Holds the last parsed invite-info or commit response; each later response of either kind
	 * overwrites it.
	 */
	private ResultEntity<InviteFriend> result;
	/**
	 * Set from response 1 and concatenated with inviteCede to form the shared link, e.g. "u" +
	 * "AB12" gives "uAB12".
	 */
	private String inviteUrl;
	/**
	 * The user's own code from response 1; also compared with the entered code to refuse
	 * self-invites.
	 */
	private String inviteCede;
	/**
	 * Must differ from 1 and 2, the other request codes, so onTextSuccess can tell the banner
	 * response apart.
	 */
	private static final int INVITEFRIEND_REQUESTCODE = 101;
	/**
	 * Banner carousel filled by the 101 response; stopped in onStop and restarted in onResume.
	 */
	private AutoPlayingViewPager mAutoPlayingViewPager;
	//邀请好友图片
	private List<String> invitefriendImageList = new ArrayList<String>();
	// 微信
	private IWXAPI api;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		//注册微信
		api = WXAPIFactory.createWXAPI(this, Constans.APP_ID);
		// Registration has to happen before sendShare calls api.sendReq.
		api.registerApp(Constans.APP_ID);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());//初始化QQ第三方
		// init binds views and click listeners and sends the invite-info request; the banner
		// request follows, and both responses arrive asynchronously.
		init();
		getinvitefriendUrl();
	}
	private void init() {
		$TextView(R.id.id_title_center).setText("邀请好友");
		mAutoPlayingViewPager = findViewById(R.id.slideshowView_invitefriend);
		
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// Reads the token of the cached logged-in user, so APPCache.user has to be set before this
		// screen opens.
		params.put("tokenId", APPCache.user.getTokenId());
		// Request code 1 routes this response to the first case in onTextSuccess.
		HttpClientUtils.newClient().post("https://api.vendor.example/rest/user/getUserInviteInfo", params,new TextHandler(1, this));
		
		$Button(R.id.but_commit).setOnClickListener(this);
		$LinearLayout(R.id.layout_pxq).setOnClickListener(this);
		
		$LinearLayout(R.id.layout_wxhy).setOnClickListener(this);
		
		$LinearLayout(R.id.layout_qqhy).setOnClickListener(this);
	}
	/**
	 * 获取图片连接
	 */
	private void getinvitefriendUrl() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// The banner request sends the fixed value Invitation; its response is parsed as a
		// ResultList of Advertis.
		params.put("simpleParam", "Invitation");
		HttpClientUtils.newClient().post("https://api.vendor.example/rest/ad/getAdInfoByAdPlace", params,
				new TextHandler(INVITEFRIEND_REQUESTCODE, this));
}
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		switch (requestCode) {
		case 1:
			// Result code 1 means success, -3 forces a logout, and any other code shows the server
			// message.
			result = new Gson().fromJson(responseString,new TypeToken<ResultEntity<InviteFriend>>(){}.getType());
			if (result.getResultCode()==1) {
				inviteUrl = result.getResultEntity().getInviteUrl();
				inviteCede = result.getResultEntity().getInviteCode();
				$TextView(R.id.tv_mycode).setText("邀请码:"+result.getResultEntity().getInviteCode());
				// Shows the bound-inviter panel whenever getByInviteCode is not empty; null also
				// passes, since "".equals(null) is false.
				if (!"".equals(result.getResultEntity().getByInviteCode())) {
					$LinearLayout(R.id.layout_below).setVisibility(View.GONE);
					$LinearLayout(R.id.layout_below2).setVisibility(View.VISIBLE);
					$TextView(R.id.tv_hy1).setText("被邀请人昵称:"+result.getResultEntity().getByUserName());
					$TextView(R.id.tv_hy2).setText("被邀请码:"+result.getResultEntity().getByInviteCode());
					$TextView(R.id.tv_yqnum).setText("我已邀请"+result.getResultEntity().getInviteNum()+"个人");
				}
			}else {
				// On -3 the stored user is cleared and login starts in a fresh task, finishing
				// this screen so Back cannot return to it.
				if(-3== result.getResultCode()){
					BusinessUtils.userOut();
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}else{
					showShortToast(result.getResultMsg());
				}
			}
			
			break;
		case 2:
			dismissProgressDialog();
			result = new Gson().fromJson(responseString,new TypeToken<ResultEntity<InviteFriend>>(){}.getType());
			// A successful commit switches to the same bound-inviter panel that case 1 shows when
			// an inviter code is already set.
			if (result.getResultCode()==1) {
				showShortToast("提交成功");
				$LinearLayout(R.id.layout_below).setVisibility(View.GONE);
				$LinearLayout(R.id.layout_below2).setVisibility(View.VISIBLE);
				$TextView(R.id.tv_hy1).setText("被邀请人昵称:"+result.getResultEntity().getByUserName());
				$TextView(R.id.tv_hy2).setText("被邀请码:"+result.getResultEntity().getByInviteCode());
				$TextView(R.id.tv_yqnum).setText("我已邀请"+result.getResultEntity().getInviteNum()+"个人");
			}else {
				if(-3== result.getResultCode()){
					BusinessUtils.userOut();
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}else{
					showShortToast(result.getResultMsg());
				}
			}
			break;
		case INVITEFRIEND_REQUESTCODE:
			Gson gson = new Gson();
			final ResultList<Advertis> advertisResult = gson.fromJson(
					responseString,
					new TypeToken<ResultList<Advertis>>() {
					}.getType());
			if (advertisResult.getResultCode() == 1) {
				final List<Advertis> resultList = advertisResult
						.getResultList();
				// URLs are added in response order, so carousel page index num matches the index
				// in resultList used by the click handler.
				for (int i = 0; i < resultList.size(); i++) {
					invitefriendImageList.add(resultList.get(i).getAdImgUrl());
				}
				// The carousel is built from the collected URLs before the click listener is
				// attached and playback starts.
				mAutoPlayingViewPager.initialize(invitefriendImageList, true).build();
				mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
					
					@Override
					public void onPageItemClick(int num) {
						// An empty list shows a toast; an ad whose URL is an empty string is
						// ignored, otherwise it opens in WebViewActivity.
						if(!advertisResult.getResultList().isEmpty()){
						String url = resultList.get(num).getAdHtmlUrl();
						
						if(!"".equals(url)){
						Intent intent = new Intent(InviteFriendActivity.this, WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "广告");
						startActivity(intent);
							}
						}else{
							showShortToast("该小区未开通此功能");
						}
					}
				});
				mAutoPlayingViewPager.startPlaying();
			} else {
				showShortToast(advertisResult.getResultMsg());
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_pxq:
			// The Moments and friend-chat buttons share the same link and text and differ only in
			// the WeChat scene passed to sendShare.
			sendShare(inviteUrl + inviteCede,"微风家园","让生活简单一点。",SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.layout_wxhy:
			sendShare(inviteUrl + inviteCede,"微风家园","让生活简单一点。",SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.layout_qqhy:
			// QQ shares use the default type with title, summary, link and a remote icon; the
			// outcome reaches BaseUiListener through onActivityResult.
			final Bundle params = new Bundle();
		    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		    params.putString(QQShare.SHARE_TO_QQ_TITLE,"微风家园");
		    params.putString(QQShare.SHARE_TO_QQ_SUMMARY,"让生活简单一点。");
		    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, inviteUrl + inviteCede);
		    String imgUrl ="https://assets.vendor.example/product%2Fcompany%2Fapp-512.png";
		    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "微风家园");
		    mTencent.shareToQQ(InviteFriendActivity.this, params, new BaseUiListener());
		    break;
		case R.id.but_commit:
			// The entered code is trimmed, then refused if empty or equal to the user's own code,
			// before it is posted.
			String code = $EditText(R.id.edi_num).getText().toString().trim();
			if("".equals(code)){
				showShortToast("邀请码不能为空");
				break;
			}
			
			if(code.equals(inviteCede)){
				showShortToast("不能邀请自己");
				break;
			}
			RequestParams commitParams = HttpClientUtils.getBaseRequestParams(this);
			commitParams.put("tokenId", APPCache.user.getTokenId());
			commitParams.put("simpleParam", code);
			// Request code 2 sends the response to the commit case, which parses it and updates
			// the panel.
			HttpClientUtils.newClient().post("https://api.vendor.example/rest/user/commitInviteInfo", commitParams,new TextHandler(2, this));
			break;
		default:
			break;
		}

	}
    /**
     * Hands the result back to the Tencent SDK so the QQ share callback can fire; a new listener
     * is created for each result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data,
        new BaseUiListener());
     }
	  /**
	   * Only errors reach the user, as a toast with code, message and detail; cancel and complete
	   * do nothing.
	   */
	  private class BaseUiListener implements IUiListener { 
		 public void onCancel() {
		 } 
		 public void onComplete(Object values) {
		 } 
		 public void onError(UiError e) {                                        
			 showShortToast("code:" + e.errorCode+", msg:" 
             + e.errorMessage+", detail:" 
             + e.errorDetail);
    	   }
	  }
	  private void sendShare(String urltext,String title,String des,int scene) {
		        // Without the WeChat client a toast is shown and nothing is sent.
		        if (!api.isWXAppInstalled()) {
		        	Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		        } else {
		            WXWebpageObject webpage = new WXWebpageObject();
		            webpage.webpageUrl = urltext;
		            WXMediaMessage msg = new WXMediaMessage(webpage);
		            msg.title = title;
		            msg.description = des;
		            // The launcher icon becomes the thumbnail; passing true lets bmpToByteArray
		            // recycle the bitmap once it is encoded.
		            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		            msg.thumbData = bmpToByteArray(thumb, true);
		            
		            SendMessageToWX.Req req = new SendMessageToWX.Req();
		            req.transaction = buildTransaction("webpage");
		            req.message = msg;
		            req.scene = scene;
		            api.sendReq(req);
		        }
		}
		private String buildTransaction(final String type) {
	        // Makes a per-request transaction id from the type plus the current millis, e.g.
	        // "webpage" at 1000 gives "webpage1000"; a null type gives "1000".
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
		
		/**
		 * Encodes the bitmap as PNG into memory, and recycles it only after compress has written
		 * all its bytes; a failure to close the stream is only logged.
		 */
		public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }
	        
	        byte[] result = output.toByteArray();
	        try {
	            output.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return result;
	  }
		@Override
		protected void onStop() {
			// Stops the carousel while the screen is not visible.
			if(mAutoPlayingViewPager != null)
			    mAutoPlayingViewPager.stopPlaying();
			super.onStop();
		}
	 @Override
		protected void onResume() {
			// The image list stays empty until the banner response is handled, and that handler
			// starts playback itself.
			if (mAutoPlayingViewPager != null
					&& !invitefriendImageList.isEmpty())
				mAutoPlayingViewPager.startPlaying();
			super.onResume();
		}
}
