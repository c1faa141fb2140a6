/*
 * Shows one notice: its page loads in a WebView from the launching intent's URL, advert images
 * fill an auto-playing slideshow, and the user can comment on the notice or share it to WeChat or
 * QQ. onCreate registers the WeChat API and creates the Tencent instance before init wires the
 * views and fires the advert request. Server replies come back through onTextSuccess, which routes
 * by request code: code 1 is a comment reply and code 2 is an advert reply. In both replies a
 * result code of -3 is treated as a lost session and sends the user to login. The share dialog's
 * entries route their clicks back into onClick.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告
 */
public class NormalActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NormalActivity";

	/**
	 * Request code handed to TextHandler when a comment is posted; onTextSuccess matches on it,
	 * while the advert request uses the literal 2.
	 */
	private static final int PUBLISH_COMMENT_REQUST = 1;

	private AutoPlayingViewPager slideshowView_normal;

	/**
	 * Advert image URLs, appended in onTextSuccess; onResume restarts the slideshow only once this
	 * holds at least one entry.
	 */
	private List<String> list_img=new ArrayList<String>();
	
	/**
	 * Kept as a field because the slideshow's click listener reads it later to find the tapped
	 * advert's page.
	 */
	private ResultList<Advertis> result_advertis;
	
	/**
	 * Filled from the intent in init and reused by the share and comment actions.
	 */
	private String notifyUrl;
	private String notifyId;
	private String title;
	private String content;
	private String notifyImage;
	
	 private EditText editext_pinglun;
	 
	 private RelativeLayout layout_normal;

	private IWXAPI api;
	private Tencent mTencent;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// WeChat API registration; sendShare relies on this instance being ready.
		api = WXAPIFactory.createWXAPI(this, Constans.APP_ID);
		api.registerApp(Constans.APP_ID);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		setContentView(R.layout.activity_normal);
		// init looks up views, so the layout must be set before it runs.
		init();
	
	}

	private void init() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		slideshowView_normal = findViewById(R.id.slideshowView_normal);
		
		Intent intent=getIntent();
		L.d("TAG", intent.getStringExtra("notifyUrl"));
		
		notifyId = intent.getStringExtra("notifyId");
		title = intent.getStringExtra("notifyTitle");
		content = intent.getStringExtra("simpleContent");
		notifyUrl = intent.getStringExtra("notifyUrl");
		notifyImage = intent.getStringExtra("notifyImage");
		
		// Only the value "1" keeps the comment bar visible; any other value hides it below.
		String isComment = intent.getStringExtra("isComment");

		$RelativeLayout(R.id.id_title_right).setOnClickListener(this);

		$Button(R.id.button_normal).setOnClickListener(this);

		editext_pinglun = $EditText(R.id.editext_pinglun);
	    
		
		WebView webview = findViewById(R.id.normal_webview);


		// Only a non-empty URL is loaded; an empty one leaves the WebView blank.
		if (!notifyUrl.equals("")) {
			webview.loadUrl(notifyUrl);
		}

		webview.getSettings().setLoadWithOverviewMode(true); // 以概览模式加载页面
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setBlockNetworkImage(false); // 允许加载网络图片
		webview.getSettings().setLoadsImagesAutomatically(true); // 设置WebView是否应该加载图像资源
		webview.getSettings().setJavaScriptEnabled(true); // 启用JavaScript
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webview.setWebChromeClient(new MyWebChromeClient());
		// Loading each clicked URL in the same view and returning true keeps link navigation
		// inside this WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		layout_normal = $RelativeLayout(R.id.layout_normal);
		
		if(!isComment.equals("1")){
			$RelativeLayout(R.id.layout_comments).setVisibility(View.GONE);
		}
	
		// 软键盘弹出时显示发送按钮并隐藏分享栏
		layout_normal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Root height minus layout height estimates the space the soft keyboard takes. For
				// example, a root of 1920 and a layout of 1200 give 720, which is over 100, so the
				// keyboard counts as open. This runs on every layout pass, so the two views switch
				// back as soon as the keyboard closes.
				int heightDiff = layout_normal.getRootView().getHeight()-layout_normal.getHeight();
				
                if(heightDiff>100){
                	
                	$LinearLayout(R.id.layout_share).setVisibility(View.GONE);
                	$Button(R.id.button_normal).setVisibility(View.VISIBLE);
                }else{
                	
                	$LinearLayout(R.id.layout_share).setVisibility(View.VISIBLE);
                	$Button(R.id.button_normal).setVisibility(View.GONE);
                }
				
			}
		});
    	
		// Advert request for this screen's ad place, tagged with request code 2 so that
		// onTextSuccess routes its reply into the slideshow branch.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", "SrNotify");
        HttpClientUtils.newClient().post(
                "https://api.portal.example/rest/ad/getAdInfoByAdPlace",
                params,
                new TextHandler(2, this));

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Apart from the base handling, a failure is only logged, so the slideshow stays empty.
		L.e(TAG, "请求失败", throwable);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		if (requestCode == PUBLISH_COMMENT_REQUST) {
			
			// Parsed with a wildcard type because only the result code is read.
			ResultList<?> resultList = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {}.getType());
			if (resultList.getResultCode() == 1) {
				editext_pinglun.setText("");
				showShortToast("评论成功");
				// After a successful post, the comment list for this notice opens, with the list
				// endpoint passed along.
				Intent intent=new Intent(NormalActivity.this, CheckCommentsActivity.class);
				intent.putExtra("notifyId", notifyId);
				intent.putExtra("url", "https://api.portal.example/rest/sr/notify/getCommentList");
				startActivity(intent);
			} else if(-3 == resultList
					.getResultCode()) {
				// Clears the user session, then starts login with CLEAR_TASK and NEW_TASK so no
				// earlier screen stays on the back stack.
				BusinessUtils.userOut();
				Intent intent = new Intent(NormalActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast("评论失败");
			}
		}else if(requestCode == 2){
			
			result_advertis = gson.fromJson(responseString, new TypeToken<ResultList<Advertis>>(){}.getType());
			
			 if (result_advertis.getResultCode() == 1) {
				 
				List<Advertis> list_advertis = result_advertis.getResultList();
				// Image URLs are added in result order, so slideshow position i matches result
				// list index i, which the click listener relies on.
				for (int i = 0; i < list_advertis.size(); i++) {
					list_img.add(list_advertis.get(i).getAdImgUrl());
				}
				
				slideshowView_normal.initialize(list_img, false).build();
				slideshowView_normal.startPlaying();

				slideshowView_normal.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
							@Override
							public void onPageItemClick(int position) {
								// Tapping an advert whose page URL is empty does nothing.
								if(!result_advertis.getResultList().get(position).getAdHtmlUrl().equals("")){
									Intent intent=new Intent(NormalActivity.this,WebViewActivity.class);
									intent.putExtra("url", result_advertis.getResultList().get(position).getAdHtmlUrl());
									intent.putExtra("title", "广告");
									startActivity(intent);
								}
								
							}
						});
			 
			 } else if (-3 == result_advertis
				.getResultCode()) {
			BusinessUtils.userOut();
			Intent intent = new Intent(NormalActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			} else {
			// Any other result code shows the server's message.
			showShortToast(result_advertis.getResultMsg());
			}
				
		}
	}

	@Override
	public void onStop() {
		// Auto-play stops while the screen is hidden; onResume starts it again.
		slideshowView_normal.stopPlaying();
		super.onStop();
	}

	@Override
	public void onResume() {
		// Before the advert reply arrives the list is empty, so the slideshow is not started.
		if (list_img.size() > 0) {
			slideshowView_normal.startPlaying();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		// Timeline posts the link to WeChat Moments; Session, below, sends it to a chat.
		case R.id.layout_pxq:
			
			sendShare(notifyUrl, title, content, SendMessageToWX.Req.WXSceneTimeline);
			
			break;
		case R.id.layout_wxhy:
			sendShare(notifyUrl, title, content, SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.layout_qqhy:
			
			// Builds the QQ share bundle with req_type 1. The summary falls back to a fixed slogan
			// when content is empty, and the image falls back to a default logo URL when
			// notifyImage is empty.
			Bundle bundle = new Bundle();
	        bundle.putInt("req_type", 1);
	        bundle.putString("title", title);
	        if(!TextUtils.isEmpty(content)){
	            bundle.putString("summary", content);
	        }else{
	        	bundle.putString("summary", "社区生活，让生活简单一点。");
	        }
	        
	        bundle.putString("targetUrl", notifyUrl);
	        
	        String imgUrl;
	        if(TextUtils.isEmpty(notifyImage)){
	        	imgUrl="https://cdn.portal.example/product%2Fcompany%2Flogo-512.png";
	        }else{
	        	imgUrl=notifyImage;
	        }
	        
	        bundle.putString("imageUrl", imgUrl);
	        bundle.putString("appName", "社区生活");
	        mTencent.shareToQQ(NormalActivity.this, bundle , new BaseUiListener());
			
			break;
		case R.id.id_title_right:
			
			showShareDialog();
			
			break;
		case R.id.img_pinglun_number:
			
			// Opens the same comment list that a successful post leads to.
			Intent intent=new Intent(this, CheckCommentsActivity.class);
			intent.putExtra("notifyId", notifyId);
			intent.putExtra("url", "https://api.portal.example/rest/sr/notify/getCommentList");
			startActivity(intent);
			
			break;
		case R.id.button_normal:
			// An empty comment is rejected with a toast before any request is made.
			if(!TextUtils.isEmpty(editext_pinglun.getText().toString())){
				
				RequestParams params = HttpClientUtils.getBaseRequestParams(this);
				params.put("tokenId", APPCache.user.getTokenId());
				
				// The comment payload carries the notice id, the fixed item type NOTIFY and the
				// text, nested under simpleArgs next to the token.
				JsonParam jp = new JsonParam();
				jp.put("itemId", notifyId);
				jp.put("itemType", "NOTIFY");
				jp.put("commnetText", editext_pinglun.getText().toString());
				params.put("simpleArgs", jp);
				
				HttpClientUtils.newClient().post(
						"https://api.portal.example/rest/sr/notify/commitComment",
						params,
						new TextHandler(PUBLISH_COMMENT_REQUST, this));
				
			}else{
				showShortToast("评论内容不能为空");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Hands the result to the Tencent SDK so that the outcome of a QQ share reaches a
		// listener.
		Tencent.onActivityResultData(requestCode,resultCode,data, new BaseUiListener());

	}
	
	/**
	 * Only errors are surfaced, as a toast with code, message and detail; completion and cancel
	 * are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object values) {

		}

		@Override
		public void onError(UiError e) {

			 showShortToast("code:" + e.errorCode + ", msg:"
	                 + e.errorMessage + ", detail:" + e.errorDetail);

		}

		@Override
		public void onCancel() {

		}

	}
	
	/**
	 * If WeChat is missing, only a toast appears. Otherwise this builds a webpage message with the
	 * app icon as thumbnail, and toWhere picks Moments or a chat.
	 */
	private void sendShare(String url,String title,String desc,int toWhere){
		
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}else{
			
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		// With needRecycle true, bmpToByteArray recycles thumb after encoding it.
		msg.thumbData = bmpToByteArray(thumb, true);
		
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current milliseconds, which tells
		// requests apart.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toWhere;
		api.sendReq(req);
		
		}

	}
	
	/**
	 * A null type yields just the millisecond timestamp.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Encodes as PNG; the 100 quality has no effect on this lossless format. The bytes are read
	 * out before the stream is closed, and a close failure is only printed.
	 */
	public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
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
	
	/**
	 * Each of the dialog's three entries uses this activity as listener, so taps land in onClick's
	 * QQ, WeChat chat and Moments cases.
	 */
	private void showShareDialog(){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		builder.setTitle("直接分享");
		
		 View view=LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
		 
		 builder.setView(view);
		 
		 LinearLayout qqhy= view.findViewById(R.id.layout_qqhy);
		 qqhy.setOnClickListener(this);
		 
		 LinearLayout wxhy= view.findViewById(R.id.layout_wxhy);
		 wxhy.setOnClickListener(this);
		 
		 LinearLayout pyq= view.findViewById(R.id.layout_pxq);
		 pyq.setOnClickListener(this);
		 
		 builder.create().show();
		
	}

}
