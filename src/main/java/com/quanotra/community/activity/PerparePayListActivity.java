/*
 * Lets the user pick a start month and a number of months for prepaying property fees, then
 * fetches the fee list and opens OrderPayActivity. onCreate sets the start to the month after
 * today and the counter to 12, and it posts an init request (reqCode 0). That request returns a
 * minimum month count in otherMsg and a list of strings shown in activity_show_list. The four
 * stepper buttons post messages 0 to 3 to mHandler, which changes the start month or the count.
 * The pay button checks the count against minMoth and posts the perpayList request (reqCode 101).
 * On success it turns each due into an OrderPay and starts the order screen.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.PerparePay;
import com.quanotra.community.entity.PerparePayList;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class PerparePayListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * HTTP request code for the perpayList call; the init request uses the literal 0 instead.
	 */
	private static final int GET_DEPOSIT_LIST_INFO = 101;
	/**
	 * Start value of the period counter, set by initViews and again after an asset change.
	 */
	private static final int DEFAULT_PERIODS_MONTH = 12;//默认缴纳期数
	/**
	 * Upper bound checked by message 3; message 2 stops at 0.
	 */
	private static final int MAX_PERIODS_MONTH = 24;//最大缴纳期数
	private TextView tvAmountToFees,tvHaveDiscount,tvStartMonth,tvEndMonth;
	private List<PerparePay> dueList;
	/**
	 * currentYear and currentMonth hold today; startYear and startMonth are the editable start;
	 * currentPeriodsMonth is the month count. All of them change on the handler and are reset
	 * after an asset change.
	 */
	private int currentYear,currentMonth,startYear,startMonth,currentPeriodsMonth;
	private Button btnGoPay;
	private PeparePayAdapter adapter;
	private RelativeLayout amountToLayout;
	private LinearLayout costListHeaderLayout;
	private ListViewForScrollView activity_show_list;
	private List<String> activity_list;
	private LayoutInflater mInflater;
	/**
	 * Minimum month count taken as a string from otherMsg of the init response; it stays null
	 * until that request succeeds.
	 */
	private String minMoth;
	
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;
	
	/**
	 * Message 0 moves the start back one month, 1 moves it forward, 2 lowers the count and 3
	 * raises it. The start month has no bound relative to today.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case 0:
				//开始时间减1
				if(startMonth - 1 < 1){
					startYear -- ;
					startMonth = 12;
				}else{
					startMonth -- ;
				}
				tvStartMonth.setText(startYear + "-" + addZeroMonth(startMonth));
				break;
			case 1:
				//开始时间加1
				startMonth ++ ;
				// For example, month 12 plus one becomes month 1 of the next year.
				if(startMonth > 12){
					startMonth = 1;
					startYear ++ ;
				}
				tvStartMonth.setText(startYear + "-" + addZeroMonth(startMonth));
				break;
			case 2:
				//缴纳期数减1
				if (currentPeriodsMonth > 0) {
					currentPeriodsMonth--;
					tvEndMonth.setText(String.valueOf(currentPeriodsMonth));
				}
				break;
			case 3:
				//缴纳期数加1
				if (currentPeriodsMonth < MAX_PERIODS_MONTH) {
					currentPeriodsMonth++;
					tvEndMonth.setText(String.valueOf(currentPeriodsMonth));
				}
				break;
			default:
				break;
			}
        };
    };
	
    /**
     * Pads one-digit months, so 3 gives "03" and 11 gives "11", and the start text reads as
     * year-MM.
     */
    private String addZeroMonth(int month) {
		return month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perpare_pay_list);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Must run before initViews, which writes startYear and startMonth into the start text.
		getCurrentMonthAndyear();
		initViews();
		changeassetsInfo();
	}

	private void initViews() {
		currentPeriodsMonth = DEFAULT_PERIODS_MONTH;
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("预缴物业管理费");
		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);

		costListHeaderLayout = $LinearLayout(R.id.layout_cost_list_header);
		amountToLayout = $RelativeLayout(R.id.layout_amount_to_fees);
		tvAmountToFees = $TextView(R.id.tv_amount_to_fees);//缴费金额
		tvHaveDiscount = $TextView(R.id.tv_have_discount);//已优惠

		ImageButton imgBtnStartReduce = (ImageButton) $(R.id.imgbut_start_reduce);
		ImageButton imgBtnStartAdd = (ImageButton) $(R.id.imgbut_start_add);
		ImageButton imgBtnEndReduce = (ImageButton) $(R.id.imgbtn_end_reduce);
		ImageButton imgBtnEndAdd = (ImageButton) $(R.id.imgbtn_end_add);
		tvStartMonth = $TextView(R.id.tv_start_date);//开始时间
		tvEndMonth = $TextView(R.id.tv_periods_date);//缴纳期数
		tvStartMonth.setText(startYear + "-" + addZeroMonth(startMonth));
		tvEndMonth.setText(String.valueOf(currentPeriodsMonth));
		activity_show_list = (ListViewForScrollView) $ListView(R.id.activity_show_list);
		Button btnCalculateCost = $Button(R.id.btn_calculate_cost);
		btnGoPay = $Button(R.id.btn_go_pay1);

		imgBtnStartReduce.setOnClickListener(this);
		imgBtnStartAdd.setOnClickListener(this);
		imgBtnEndReduce.setOnClickListener(this);
		imgBtnEndAdd.setOnClickListener(this);
		btnCalculateCost.setOnClickListener(this);
		btnGoPay.setOnClickListener(this);
		// The init request is sent only from here, so it runs once per creation, and an asset
		// change does not resend it.
		initData();
	}
	
	private void initData(){
		RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
		rp.put("tokenId", APPCache.user.getTokenId());
		// The page number is sent as the string "1" here.
		rp.put("page", "1");
		JsonParam jp = new JsonParam();
		jp.put("assetId", APPCache.assets.getAssetId());
		jp.put("assetKind", APPCache.assets.getAssetKind());
		jp.put("scene", "normal");
		rp.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.community.example/rest/sr/fee/initPerPayPage", rp, new TextHandler(0, this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_change_assets:
			// 跳转到我的服务界面(选择地址)
			Intent changeAssetsIntent = new Intent(this, AssetsListActivity.class);
			changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		case R.id.imgbut_start_reduce:
			// Each tap queues one message, and the handler applies the change and updates the
			// text.
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.imgbut_start_add:
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.imgbtn_end_reduce:
			mHandler.sendEmptyMessage(2);
			break;
		case R.id.imgbtn_end_add:
			mHandler.sendEmptyMessage(3);
			break;
		case R.id.btn_go_pay1:
			//判断预缴期,系统可配置单次最少预缴期数全局变量。
			showProgressDialog(v, "计算中...");
			String tvEndMonth_str = tvEndMonth.getText().toString().trim();
			// minMoth is null until the init request succeeds; without it pay is refused.
			if (minMoth == null) {
				dismissProgressDialog();
				showShortToast("网络异常");
				break;
			}
			// Both parses throw NumberFormatException on a non-numeric value, and this happens
			// before the empty-string test below is reached.
			int user_data = Integer.parseInt(tvEndMonth_str);
			int service_data = Integer.parseInt(minMoth);
			// For example, with minMoth "6" a count of 4 gives the at-least-6-months toast, while
			// 12 sends the request.
			if("".equals(tvEndMonth_str) || user_data < service_data){
				dismissProgressDialog();
				showShortToast("预缴期数最少"+minMoth+"个月");
			} else {
				// Both values are read back from the text views, so the request matches what the
				// user sees.
				getDepositListInfo(tvStartMonth.getText().toString().trim(), tvEndMonth.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前的年月
	 */
	private void getCurrentMonthAndyear() {
		// 初始化当前日期
		Calendar mCalendar = Calendar.getInstance();
		currentYear = mCalendar.get(Calendar.YEAR);
		currentMonth = mCalendar.get(Calendar.MONTH) + 1;
		// Integer division gives 1 only for month 12, so December moves the start year forward by
		// one; month 5 keeps the year and the next line gives start month 6.
		startYear = currentYear + currentMonth / 12;
		// Prepayment starts the month after the current one; December wraps to the next January.
		startMonth = currentMonth % 12 + 1;
	}

	/**
	 * 获取预缴物业管理费账单列表
	 */
	private void getDepositListInfo(String beginYmd, String prepayCount) {
		Assets assets = APPCache.assets;
		// Without a selected asset, no request is sent; the dialog is dismissed and a notice is
		// shown.
		if (assets != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();
			jp.put("beginYmd", beginYmd);
			jp.put("prepayCount", prepayCount);
			jp.put("assetId", assets.getAssetId());
			jp.put("assetKind", assets.getAssetKind());
			params.put("simpleArgs", jp);
			HttpClientUtils.newClient().post("https://api.community.example/rest/sr/fee/perpayList", params, new TextHandler(GET_DEPOSIT_LIST_INFO, this));
		} else {
			dismissProgressDialog();
			showShortToast("预缴物业管理费功能暂时关闭，敬请谅解!");
		}
	}

	@Override
	public void onTextSuccess(int reqCode, Header[] headers, String response) {
		super.onTextSuccess(reqCode, headers, response);
		Gson gson = new Gson();
		if(reqCode == GET_DEPOSIT_LIST_INFO){
			// The dialog is dismissed for every reply to this request, before parsing.
			dismissProgressDialog();
			ResultEntity<PerparePayList> perparePayListResult = gson.fromJson(response, new TypeToken<ResultEntity<PerparePayList>>() {
			}.getType());
			if (perparePayListResult.getResultCode() == 1){
				PerparePayList perparePayList = perparePayListResult.getResultEntity();
				// An empty due list does nothing more: no totals are shown and no navigation
				// happens.
				if(!perparePayList.getDueList().isEmpty()){
					dueList = perparePayList.getDueList();
					
					// The due amount is shown as sent, and the discount gets a yuan sign in front.
					tvAmountToFees.setText(perparePayList.getDueAmount());
					tvHaveDiscount.setText("¥" + perparePayList.getAdjustAmount());
					
					if (dueList != null && !dueList.isEmpty()) {
						// 跳转到缴纳订单界面
						Intent intent = new Intent(this, OrderPayActivity.class);
						intent.putExtra("type", 2);
						List<OrderPay> dataList = new ArrayList<OrderPay>();
						for (PerparePay f : dueList) {
							// Each due's total is parsed with Double.parseDouble, which throws
							// NumberFormatException on a non-numeric string.
							dataList.add(new OrderPay(f.getDueName(), Double.parseDouble(f.getDueTotalAmount())));
						}
						// The list is passed as a Serializable extra, so ArrayList and its
						// OrderPay elements must be serializable.
						intent.putExtra("data", (Serializable) dataList);
						intent.putExtra("orderDetails", jointOrderDetails());
						startActivity(intent);
					}
				}
			} else if (-3 == perparePayListResult.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}else{
				// Any other code shows the server message and greys out the pay button, and
				// nothing in this activity makes it clickable again.
				showShortToast(perparePayListResult.getResultMsg());
				btnGoPay.setClickable(false);
				btnGoPay.setBackgroundColor(getResources().getColor(R.color.gray));
			}
		}else if(reqCode == 0){
		// With a wildcard type, Gson reads the list elements as untyped values, and getView uses
		// each one as a String.
		ResultList<?> result = gson.fromJson(response, new TypeToken<ResultList<?>>(){}.getType());
		if(1 == result.getResultCode()){
			// otherMsg carries the minimum month count that the pay check parses.
			minMoth = result.getOtherMsg();
			activity_list = (List<String>) result.getResultList();
			if(!activity_list.isEmpty()){
				// The adapter is set only for a non-empty list, and MyAdapter reads the
				// activity_list field directly.
				MyAdapter adapter = new MyAdapter();
				activity_show_list.setAdapter(adapter);
			}
		}else if(-3 == result.getResultCode()){
			BusinessUtils.userOut();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}else{
			showShortToast(result.getResultMsg());
		}
		}
	}

	@Override
	public void onTextFailure(int reqCode, Header[] headers, String response, Throwable throwable) {
		// Every failure, from the init or the pay request, dismisses the dialog and disables the
		// pay button with a grey background.
		dismissProgressDialog();
		super.onTextFailure(reqCode, headers, response, throwable);
		showShortToast("计算费用失败,请重新进入界面!");
		btnGoPay.setClickable(false);
		btnGoPay.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Shows each string from the init response as one row; every item id is 0.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return activity_list.size();
		}

		@Override
		public Object getItem(int position) {
			return activity_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup paret) {
			if(convertView == null){
				// Recycled row views are reused, and new ones are inflated without a parent.
				convertView = mInflater.inflate(R.layout.item_yjwyf_activity_list, null);
			}
			TextView tv_content = convertView.findViewById(R.id.tv_content);
			tv_content.setText(activity_list.get(position));
			return convertView;
		}
		
	}
	
	/**
	 * True shows the cost header and total, false hides them.
	 */
	private void showCostLayouts(boolean show) {
		// Called with false after an asset change, so totals from the old asset are hidden.
		if (show) {
			costListHeaderLayout.setVisibility(View.VISIBLE);
			amountToLayout.setVisibility(View.VISIBLE);
		} else {
			costListHeaderLayout.setVisibility(View.GONE);
			amountToLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 缴费列表接口接受参数的String JsonArray字符串
	 */
	private String jointOrderDetails() {
		// "[{'entityId':1345,'fees':[{'dueId':2109},{'dueId':2110}]}]"
		JSONArray jsonarrayDetails = new JSONArray();
		JSONArray jsonarrayFee = new JSONArray();
		JsonParam detailsParam = new JsonParam();

		// Only the first due's itemId becomes entityId, and every due id goes in its fees array;
		// the caller runs this only when dueList is non-empty.
		detailsParam.put("entityId", dueList.get(0).getItemId());
		for (int i = 0; i < dueList.size(); i++) {
			JsonParam feesParam = new JsonParam();
			feesParam.put("dueId", dueList.get(i).getDueId());
			jsonarrayFee.put(feesParam);
		}
		detailsParam.put("fees", jsonarrayFee);

		jsonarrayDetails.put(detailsParam);
		return jsonarrayDetails.toString();
	}

	/**
	 * 刷新头部资产名称显示
	 */
	private void changeassetsInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_ASSETS_LIST_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// After an asset change, the count goes back to 12, the start is recomputed from
				// today and the totals are hidden, while minMoth and the activity list from the
				// init request are kept.
				currentPeriodsMonth = DEFAULT_PERIODS_MONTH;
				changeassetsInfo();
				getCurrentMonthAndyear();
				tvStartMonth.setText(startYear + "-" + addZeroMonth(startMonth));
				tvEndMonth.setText(String.valueOf(currentPeriodsMonth));
				showCostLayouts(false);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Adapter that renders each prepay due as one row showing month and name, total amount and
	 * adjustment.
	 */
	class PeparePayAdapter extends BaseAdapter {

		private List<PerparePay> perparePayList;
		private LayoutInflater inflater;

		public PeparePayAdapter(Context context, List<PerparePay> perparePayList) {
			this.perparePayList = perparePayList;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list reference and redraws the rows.
		 */
		public void update(List<PerparePay> perparePayList) {
			this.perparePayList = perparePayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list reports zero rows.
			return perparePayList != null ? perparePayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return perparePayList != null ? perparePayList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PerparePay perparePay = (PerparePay) getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_perpare_pay_list, null);
			}
			TextView tvPaymentTimeOrType = convertView.findViewById(R.id.tv_payment_time_or_type);
			TextView tvTotalAmount = convertView.findViewById(R.id.tv_total_amount);
			TextView tvAdjustAmount = convertView.findViewById(R.id.tv_adjust_amount);
			// Month and due name are joined with no separator.
			tvPaymentTimeOrType.setText(perparePay.getDueYm() + perparePay.getDueName());
			Log.i("预交费用缴费时间 +预交费用缴费名称", perparePay.getDueYm()+perparePay.getDueName());
			tvTotalAmount.setText(perparePay.getDueTotalAmount());
			tvAdjustAmount.setText(perparePay.getAdjustAmount());
			
			return convertView;
		}

	}
}
