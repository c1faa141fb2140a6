/*
 * Lets the user book a water delivery paid with prepaid water cards. On creation it builds one
 * shared set of request parameters and fills in the cached shipping address, or asks for one. It
 * then posts an init request whose reply gives the delivery hour window and the card list. The
 * chosen address, time slot and per-card counts (reported by the list adapter) collect in the
 * shared parameters and the card map. The submit button totals the cards in a confirmation dialog,
 * and confirming posts the booking. Replies arrive in onTextSuccess and onTextFailure, keyed by
 * request code, and a successful booking returns RESULT_OK to the caller.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.SendWaterAdapter;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.SendWater;
import com.quanotra.community.entity.ShipAddress;
import com.quanotra.community.entity.UseCard;
import com.quanotra.community.entity.WaterCard;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.popupselect.PopupSelectWindow;
import com.quanotra.community.framework.popupselect.SelectorInfo;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 预约送水页面
 */
public class SendwaterActivity extends BaseActivity implements View.OnClickListener {

	private static final int SEND_WATER_INIT_REQUESTCODE = 101; //初始数据请求码
	
	private static final int SEND_WATER_SERVICE_REQUESTCODE = 102; //预约送水请求码
	
	private static final int CHANGE_SHIP_ADDRESS_REQUESTCODE = 1; //选择收货地址请求码
	
	/**
	 * Request parameters shared across the whole booking: created in onCreate, then given
	 * addressId, appointTime and cardValue as the user acts, and tokenId just before the booking
	 * post. It must exist before changeShipAddressInfo runs, since that method writes into it.
	 */
	private RequestParams params;
	
	private ListViewForScrollView sendWaterCardListView;
	
	/**
	 * Cards from the init reply; null until that reply arrives.
	 */
	private List<WaterCard> waterCardList;
	
	/**
	 * Time-slot choices built from the init reply; while this is null or empty, tapping the time
	 * row does nothing.
	 */
	private List<SelectorInfo> seletorInfoList;
	
	/**
	 * Chosen count per card id. Putting a card id again replaces its entry, so each card adds only
	 * its latest count to the booking.
	 */
	private Map<String, UseCard> useCardMap = new HashMap<String, UseCard>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_water);
		// Created before initViews because changeShipAddressInfo puts addressId into it.
		params = HttpClientUtils.getBaseRequestParams(this);
		initViews();
		getWaterCardList();
	}

	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("送水");
		
		$RelativeLayout(R.id.layout_change_ship_address).setOnClickListener(this);
		$RelativeLayout(R.id.layout_expect_send_water_time).setOnClickListener(this);
		$Button(R.id.btn_send_water_commit).setOnClickListener(this);
		
		sendWaterCardListView = (ListViewForScrollView) $(R.id.list_send_water_card);

		changeShipAddressInfo();
	}
	
	/**
	 * 修改收货地址信息
	 */
	private void changeShipAddressInfo() {
		// Reads the cached address afresh on each call, which is why this same method also
		// refreshes the screen after returning from the address screen.
		ShipAddress shipAddress = APPCache.shipAddress;
		if (shipAddress != null) {
			params.put("addressId", shipAddress.getAddressId());
			// Shows the name, falling back to the mobile number when the name is empty.
			$TextView(R.id.tv_consignee).setText(!TextUtils.isEmpty(shipAddress.getName()) ?
					shipAddress.getName() : shipAddress.getMobile());
			$TextView(R.id.tv_ship_address).setText(shipAddress.getAddress());
		} else {
			//弹出对话框 提示到填写收货地址界面
			showShipAddressDialog();
		}
	}
	
	/**
	 * 送水卡初始数据请求 
	 */
	private void getWaterCardList() {
		// Uses its own local parameter set, so the init request carries none of the booking
		// fields.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://api.example/rest/sr/water/initSendWater", params, 
				new TextHandler(SEND_WATER_INIT_REQUESTCODE, this));
	}
	
	/**
	 * 预约送水服务
	 */
	private void sendWaterService() {
		// Sends whatever the shared params hold at this moment; appointTime is included only if a
		// slot was picked.
		params.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://api.example/rest/sr/water/sendWater", params, 
				new TextHandler(SEND_WATER_SERVICE_REQUESTCODE, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_send_water_commit:
			// Submitting needs an address; without one the user is sent to pick one instead of
			// seeing the confirmation.
			if (APPCache.shipAddress != null) {
				showSendWaterServiceDialog();
			} else {
				showShipAddressDialog();
			}
			break;
		case R.id.layout_change_ship_address:
			Intent intent = new Intent(this, ChangeMyAddress.class);
			// Same extra as the dialog path; the result comes back through onActivityResult.
			intent.putExtra("isItemClick", true);
			startActivityForResult(intent, CHANGE_SHIP_ADDRESS_REQUESTCODE);
			break;
		case R.id.layout_expect_send_water_time:
			if (seletorInfoList != null && !seletorInfoList.isEmpty()) {
				PopupSelectWindow.showItem(this, seletorInfoList, new PopupSelectWindow.OnSelectItemListener() {
					@Override
					public void selectedData(String id, String name,int pos) {	
						// The chosen slot id, for example "8:30", becomes appointTime, and its
						// label is shown in the date field.
						params.put("appointTime", id);
						TextView tv_send_water_date = findViewById(R.id.tv_send_water_date);
						tv_send_water_date.setText(name);
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case SEND_WATER_INIT_REQUESTCODE:
			ResultEntity<SendWater> resultEntity = gson.fromJson(responseString,new TypeToken<ResultEntity<SendWater>>(){}.getType());
			// Result code 1 means success, -3 an expired token, and any other code shows the
			// server message.
			if (resultEntity.getResultCode() == 1) {
				SendWater sendWater = resultEntity.getResultEntity();
				seletorInfoList = getSendWaterTimeList(sendWater.getStartDateTime(), sendWater.getEndDateTime());
				waterCardList = sendWater.getCardValue();	
				// Preselects the first card with count 1, so a user who never touches the list
				// still submits one card; with no cards the map stays empty and submitting only
				// shows a toast.
				if (!waterCardList.isEmpty()) {
					//默认选择第一张桶装水卡
					String cardId = waterCardList.get(0).getCardId();
					UseCard useCard = new UseCard();
					useCard.setCardId(cardId);
					useCard.setCount(1);
					useCardMap.put(cardId, useCard);
				}
				SendWaterAdapter sendWaterAdapter = new SendWaterAdapter(this, waterCardList);
				sendWaterAdapter.setOnSendWaterClicklistener(onSendWaterClick);
				sendWaterCardListView.setAdapter(sendWaterAdapter);
			} else if(-3 == resultEntity.getResultCode()) {
				//token失效，请重新登陆
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the back stack, so after logout Back
				// cannot return to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(resultEntity.getResultMsg());
			}
			break;
		case SEND_WATER_SERVICE_REQUESTCODE:				
			// The booking reply is read only for its result code.
			ResultEntity<?> resultEntityForString = gson.fromJson(responseString, new TypeToken<ResultEntity<?>>(){}.getType());
			if (resultEntityForString.getResultCode() == 1) {
				showSendWaterResultDialog(true);
			} else {
				showSendWaterResultDialog(false);
			}	
			break;
		default:
			break;
		}
	
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Only a failed booking is reported here; a failed init request gets nothing beyond the
		// base class handling.
		switch (requestCode) {
		case SEND_WATER_SERVICE_REQUESTCODE:
			showSendWaterResultDialog(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取送水时间
	 * @param startTime 送水时间起点
	 * @param endTime 送水时间结束点
	 */
	private List<SelectorInfo> getSendWaterTimeList(String startTime,String endTime) {
		List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
		
		// Only the hour before the first colon is used, so minutes are ignored. Example: "8:00" to
		// "18:30" gives start 8 and end 18.
		int start = Integer.valueOf(startTime.substring(0, startTime.indexOf(":")));
		int end = Integer.valueOf(endTime.substring(0, endTime.indexOf(":")));
		
		SelectorInfo firstSelectorInfo = new SelectorInfo();
		firstSelectorInfo.setId("");
		firstSelectorInfo.setName("立即");
		// A first entry for immediate delivery, always placed ahead of the half-hour slots.
		selectorInfoList.add(firstSelectorInfo);
		
		// Two slots per hour plus the end hour itself. For 8 to 18, i runs from 0 to 20, giving 21
		// slots from 8:00 to 18:00; even i is the full hour and odd i the half hour (i=3 gives
		// 9:30). If end equals start only start:00 is added, and if end is smaller the loop does
		// not run.
		for (int i = 0; i <= (end - start) * 2; i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			int hours = start + i / 2;
			if (i % 2 == 0) {
				selectorInfo.setId(hours + ":00");
				selectorInfo.setName(hours + "点"+"00分");
			} else {
				selectorInfo.setId(hours + ":30");
				selectorInfo.setName(hours + "点" + "30分");
			} 
			selectorInfoList.add(selectorInfo);
		}
		
		return selectorInfoList;
	}
	
	/**
	 * 弹出对话框 提示到填写收货地址界面 
	 */
	private void showShipAddressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("你还未填写收货地址,不能进行送水服务,请填写收货地址,进行预约送水服务.");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						// Opens the address screen for a result; onActivityResult then reads the
						// cached address again.
						Intent intent = new Intent(SendwaterActivity.this, ChangeMyAddress.class);
						intent.putExtra("isItemClick", true);
						startActivityForResult(intent, CHANGE_SHIP_ADDRESS_REQUESTCODE);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * 桶装水 监听器 监听桶装水使用数量
	 */
	private SendWaterAdapter.OnSendWaterClicklistener onSendWaterClick = new SendWaterAdapter.OnSendWaterClicklistener() {
		
		@Override
		public void onChange(String cardId, int count) {
			
			// A fresh entry replaces any earlier one for this card, so the map holds the adapter's
			// latest count.
			UseCard useCard = new UseCard();
			useCard.setCardId(cardId);
			useCard.setCount(count);
			
			useCardMap.put(cardId, useCard);
		}
	};

	/**
	 * 请再次确认 对话框
	 */
	private void showSendWaterServiceDialog() {	

		int count = 0;//默认使用水数量 0
		
		JSONArray jsonarray = new JSONArray();
		
		// Serializes every card entry, including ones set back to zero, and sums the counts for
		// the confirmation. Example: cards A:1 and B:2 give a two-element array and a count of 3.
		for (Map.Entry<String, UseCard> entry : useCardMap.entrySet()) {
			JsonParam jsonParam = new JsonParam();
			jsonParam.put("cardId", entry.getValue().getCardId());
			jsonParam.put("count", entry.getValue().getCount());
			count = count + entry.getValue().getCount();
			jsonarray.put(jsonParam);
		}
		
		// Stored even when the count is 0, but in that case no request is sent.
		params.put("cardValue", jsonarray);
		
		if (count > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("送水服务");
			builder.setMessage("请您再次确认使用"+count+"张水劵进行预约送水服务。");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The booking is posted only from this confirm button.
							sendWaterService();
							dialogInterface.dismiss();
						}
					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {			
			showShortToast("请使用水券进行预约送水服务");
		}
	}
	

	/**
	 * 送水服务请求情况   
	 * @param isResult 请求结果:          TRUE 成功     FALSE 失败
	 */
	private void showSendWaterResultDialog(final boolean isResult) {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("送水提交结果");
		if (isResult) {
			builder.setMessage("提交成功!");
		} else {
			builder.setMessage("提交失败!");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						// On success, both OK and cancelling the dialog (for example with Back)
						// return RESULT_OK and close the screen; on failure the user stays on the
						// screen to try again.
						if (isResult) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isResult) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. On RESULT_OK the cached address is read again, and if it
		// is still absent the address prompt appears again.
		if (resultCode == RESULT_OK) {
			//修改收货地址信息
			changeShipAddressInfo();
		}
	}
}
