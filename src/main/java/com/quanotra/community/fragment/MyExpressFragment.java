/*
 * Lists the signed-in user's express records, fetched from the server each time the view is
 * created. httpPostData empties the list, hides the hint and posts the user's token. onTextSuccess
 * parses the JSON reply and either refreshes the list or shows the hint, and onTextFailure also
 * shows the hint. MyExpressAdapter reads the data field on every call, so swapping in a new list
 * and calling notifyDataSetChanged is enough to redraw. CacheView keeps each row's views so that a
 * recycled row skips the findViewById lookups.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.MyExpress;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class MyExpressFragment extends BaseFragmet {

	private ListView lv;
	private List<MyExpress> data = new ArrayList<MyExpress>();
	private BaseAdapter adapter;
	private TextView tv_express_hint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

		View view = inflater.inflate(R.layout.fragment_express_my, null);

		lv = view.findViewById(R.id.lv_express_my);
		// The empty ViewStub header adds a blank first row above the items; on older Android
		// versions addHeaderView must come before setAdapter.
		lv.addHeaderView(new ViewStub(getActivity()));
		tv_express_hint = view.findViewById(R.id.tv_express_hint);
		
		adapter = new MyExpressAdapter();
		lv.setAdapter(adapter);
		
		// The request goes out only after the adapter and hint view exist, because httpPostData
		// uses both straight away.
		httpPostData();

		return view;
	}

	public void httpPostData() {

		data.clear();//进来刷新前先清空数据
		adapter.notifyDataSetChanged();
		tv_express_hint.setVisibility(View.GONE);

		String url = "https://service.example/rest/sr/express/getMyExpress";
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		// APPCache.user must already be set, since its token is read here with no null check.
		params.put("tokenId", APPCache.user.getTokenId());

		// The reply comes back to this fragment's onTextSuccess or onTextFailure below; neither of
		// them checks request code 1.
		HttpClientUtils.newClient().post(url, params, new TextHandler(1, this));

	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String resString) {
		super.onTextSuccess(requestCode, headers, resString);

		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds MyExpress
		// items instead of untyped maps.
		ResultList<MyExpress> myExpress = new Gson().fromJson(resString, new TypeToken<ResultList<MyExpress>>() {
		}.getType());
		if (myExpress.getResultCode() == 1 ) {

			// The field is replaced, not filled, which works because the adapter reads it each
			// time; an empty result skips notify because httpPostData already cleared the list and
			// notified.
			data = myExpress.getResultList();
			if(data.size()>0){
				adapter.notifyDataSetChanged();
			} else {
				tv_express_hint.setVisibility(View.VISIBLE);				
			}
		} else {
			tv_express_hint.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String resString,
			Throwable throwable) {
		tv_express_hint.setVisibility(View.VISIBLE);
	}

	private class CacheView {

		TextView expCompany;
		TextView expType;
		ImageView img_type;
		TextView tv_name_2;
		TextView date;
		TextView tv_name_3;
		TextView xqName;
		TextView tv_name_4;
		TextView addreeOrNumber;
		TextView expStatus;
	}

	private class MyExpressAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// These null checks keep the adapter at zero rows whenever the field holds no list.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {

			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return data == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CacheView cache;
			if (convertView == null) {
				cache = new CacheView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_express, null);

				cache.expCompany = convertView.findViewById(R.id.tv_expcompany);
				cache.expType = convertView.findViewById(R.id.tv_exptype);
				cache.img_type = convertView.findViewById(R.id.img_type);
				cache.tv_name_2 = convertView.findViewById(R.id.tv_name_2);
				cache.date = convertView.findViewById(R.id.tv_takedate);
				cache.tv_name_3 = convertView.findViewById(R.id.tv_name_3);
				cache.xqName = convertView.findViewById(R.id.tv_xqname);
				cache.tv_name_4 = convertView.findViewById(R.id.tv_name_4);
				cache.addreeOrNumber = convertView.findViewById(R.id.tv_addree_or_number);
				cache.expStatus = convertView.findViewById(R.id.tv_expstatus);

				convertView.setTag(cache);
			} else {
				// A recycled row gets its CacheView back from the tag that was set when the row
				// was first inflated.
				cache = (CacheView) convertView.getTag();
			}
			
			cache.expCompany.setText(data.get(position).getExpCompany());
			String expType = data.get(position).getExpType();
			cache.expType.setText(expType);
			// The type string chooses between two row styles. A match gets one icon, the first
			// pair of labels and the take address. Any other type gets the other icon, the second
			// pair of labels and the express number in that same slot.
			if("快递代收".equals(expType)){
				cache.img_type.setImageResource(R.drawable.ico_kuaidi_shou);
				cache.tv_name_2.setText(R.string.tv_name_21);
				cache.tv_name_4.setText(R.string.tv_name_41);
				cache.addreeOrNumber.setText(data.get(position).getTakeAddree());
			} else {
				cache.img_type.setImageResource(R.drawable.ico_kuaidi_fa);
				cache.tv_name_2.setText(R.string.tv_name_22);
				cache.tv_name_4.setText(R.string.tv_name_42);
				cache.addreeOrNumber.setText(data.get(position).getExpNo());
			}			
			cache.date.setText(data.get(position).getTakeDate());
			cache.tv_name_3.setText("小        区:");
			cache.xqName.setText(data.get(position).getXqName());
			cache.expStatus.setText(data.get(position).getExpStatus());
			
			return convertView;
		}
	}
}
