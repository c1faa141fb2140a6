/*
 * Loads the user's shipping addresses once in onCreate and shows them in a ListView. Tapping a row
 * stores that address in APPCache.shipAddress, returns it to the caller as the serializable extra
 * "address", and finishes. The result code is RESULT_OK when the caller passed isItemClick true,
 * otherwise 200. A -3 result code logs the user out to LoginActivity. Any other failure code shows
 * resultMsg as a toast.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.ShipAddress;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ChangeMyAddress extends BaseActivity implements View.OnClickListener {
	/**
	 * Routes the address-list response in onTextSuccess.
	 */
	private static final int GET_SHIP_ADDRESS_LIST_REQUESTCODE = 101;

	private ShipAddressAdapter shipAddressAdapter;
	/**
	 * Replaced on every successful response. The row-click listener reads this field when clicked,
	 * so it always uses the latest list.
	 */
	private List<ShipAddress> mAddressList;
	private ListView lv_change_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_my_address);

		// 初始化view
		init();
		getShipAddressList();
	}

	private void init() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("我的地址");

		lv_change_address = $ListView(R.id.lv_change_address);
	}

	/**
	 * 获取快递地址列表
	 */
	private void getShipAddressList() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ChangeMyAddress.this);
		// Only tokenId is added to the base parameters, so APPCache.user must be set.
		params.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://api.community.example/rest/user/addr/getAddrList",
				params, new TextHandler(GET_SHIP_ADDRESS_LIST_REQUESTCODE,
						this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_SHIP_ADDRESS_LIST_REQUESTCODE:
			ResultList<ShipAddress> shipAddressResult = gson.fromJson(
					responseString,
					new TypeToken<ResultList<ShipAddress>>() {
					}.getType());
			if (shipAddressResult.getResultCode() == 1) {
				mAddressList = shipAddressResult.getResultList();
				// The first success creates the adapter and the row-click listener. Later
				// successes only swap the data through update.
				if (shipAddressAdapter == null) {
					shipAddressAdapter = new ShipAddressAdapter(
							ChangeMyAddress.this, mAddressList);
					lv_change_address.setAdapter(shipAddressAdapter);
					lv_change_address
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("address",
											mAddressList.get(position));
									intent.putExtras(bundle);
									APPCache.shipAddress = mAddressList.get(position);
									// The result code depends on the caller. isItemClick true
									// gives RESULT_OK (-1); absent or false gives 200. In both
									// cases the intent carries the address.
									setResult(getIntent().getBooleanExtra("isItemClick", false) ? RESULT_OK : 200, intent);
									ChangeMyAddress.this.finish();

								}
							});
				} else {
					shipAddressAdapter.update(mAddressList);
				}
			} else if (-3 == shipAddressResult.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(ChangeMyAddress.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(shipAddressResult.getResultMsg());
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
		default:
			break;
		}
	}

	/**
	 * 快递地址列表适配器
	 */
	class ShipAddressAdapter extends BaseAdapter {

		/**
		 * Holds a reference to the list it is given. The list may be null, and getCount and
		 * getItem guard against that.
		 */
		private LayoutInflater inflater;
		private List<ShipAddress> shipAddressList;

		public ShipAddressAdapter(Context context,
				List<ShipAddress> shipAddressList) {
			inflater = LayoutInflater.from(context);
			this.shipAddressList = shipAddressList;
		}

		public void update(List<ShipAddress> shipAddressList) {
			this.shipAddressList = shipAddressList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return shipAddressList != null ? shipAddressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return shipAddressList != null ? shipAddressList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ShipAddress shipAddress = (ShipAddress) getItem(position);
			// Reuses recycled rows and inflates only when none is offered. Child views are still
			// looked up on every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_ship_address_list, null);

			}
			TextView tvConsignee = convertView
					.findViewById(R.id.tv_item_consignee);
			TextView tvShipAddress = convertView
					.findViewById(R.id.tv_item_ship_address);
			tvShipAddress.setMaxLines(3);

			TextView isDefaultShipAddress = convertView
					.findViewById(R.id.tv_is_default_ship_address);
			// isDefault equal to 1 marks the default address with an orange label. Any other value
			// blanks the label.
			if (shipAddress.getIsDefault() == 1) {
				isDefaultShipAddress.setText("默认地址");
				isDefaultShipAddress.setTextColor(getResources().getColor(
						R.color.orange));
			} else {
				isDefaultShipAddress.setText("");
			}

			// Falls back to the mobile number when the name is null or empty.
			tvConsignee.setText(TextUtils.isEmpty(shipAddress.getName()) ? shipAddress
					.getMobile() : shipAddress.getName());
			tvShipAddress.setText(shipAddress.getAddress());

			return convertView;
		}
	}
}
