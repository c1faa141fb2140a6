/*
 * Searches the community parcel list for tracking numbers that contain what the user typed,
 * filtering on the phone. A tap on the query button trims the input into query, clears the old
 * results and posts the EXPRESS request with only the user's token. onTextSuccess then keeps each
 * returned parcel whose expNo contains query, ignoring case, and ResultAdapter shows them from the
 * shared data list. tv_hint appears when nothing matches or the request fails.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.entity.MyExpress;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The parcel query tab: the user types a tracking number (or part of it) and gets the parcels of
 * the community's parcel records (the same server list as "my parcels") whose number matches,
 * with company, kind, date, place and status.
 */
@SuppressLint("InflateParams")
public class QueryExpressFragment extends BaseFragmet implements View.OnClickListener {
    private static final String TAG = "QueryExpressFragment";

    private EditText et_express_no;
    private TextView tv_hint;
    private final List<MyExpress> data = new ArrayList<MyExpress>();
    private final ResultAdapter adapter = new ResultAdapter();
    /**
     * Kept from the tap until the reply, since the request itself does not carry the number.
     */
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, hence the lint suppression; the root's layout_ attributes are
        // not applied from a container.
        View view = inflater.inflate(R.layout.fragment_query_express, null);
        et_express_no = $EditText(view, R.id.et_express_no);
        tv_hint = $TextView(view, R.id.tv_express_query_hint);
        $Button(view, R.id.btn_express_query).setOnClickListener(this);
        ListView lv = view.findViewById(R.id.lv_express_query);
        lv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_express_query:
                // Surrounding spaces are dropped; an empty entry shows a toast and sends nothing.
                query = et_express_no.getText().toString().trim();
                if (TextUtils.isEmpty(query)) {
                    showShortToast("请输入快递单号");
                    break;
                }
                // Old results and the hint are cleared before sending, so nothing stale shows
                // while waiting.
                data.clear();
                adapter.notifyDataSetChanged();
                tv_hint.setVisibility(View.GONE);
                RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
                params.put("tokenId", APPCache.user.getTokenId());
                // Only the token goes to the server; the request code 1 is not checked in the
                // callbacks.
                HttpClientUtils.newClient().post(Constans.EXPRESS, params, new TextHandler(1, this));
                break;
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String resString) {
        super.onTextSuccess(requestCode, headers, resString);
        // After detaching there are no views to update.
        if (getActivity() == null) {
            return;
        }
        ResultList<MyExpress> result = new Gson().fromJson(resString, new TypeToken<ResultList<MyExpress>>() {
        }.getType());
        if (result.getResultCode() == 1) {
            // The list is rebuilt from this reply alone.
            data.clear();
            if (result.getResultList() != null) {
                // Case is folded with Locale.US so matching does not follow the device language's
                // case rules; query "sf12" matches "SF1234567".
                String wanted = query.toUpperCase(Locale.US);
                for (MyExpress express : result.getResultList()) {
                    String no = express.getExpNo();
                    // Parcels without a number are skipped; the match may be anywhere in the
                    // number.
                    if (no != null && no.toUpperCase(Locale.US).contains(wanted)) {
                        data.add(express);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // The hint shows when no parcel matched, including when the server returned none.
            tv_hint.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            // For other codes the server's message is toasted; the list, cleared on the tap, stays
            // empty and the hint stays hidden.
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String resString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, resString, throwable);
        L.e(TAG, "请求失败", throwable);
        // The hint is only shown once the view has been created; results cleared on the tap stay
        // empty.
        if (tv_hint != null) {
            tv_hint.setVisibility(View.VISIBLE);
        }
    }

    /** The parcels found, in the row layout of "my parcels". */
    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused without a holder, so each bind looks its views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express, parent, false);
            }
            // Each bind sets every icon and text of the row, so a reused row keeps nothing from
            // the parcel it showed before.
            MyExpress express = data.get(position);
            // "快递代收" is a parcel received for the resident; anything else one he sent.
            boolean received = "快递代收".equals(express.getExpType());
            ((ImageView) convertView.findViewById(R.id.img_type))
                    .setImageResource(received ? R.drawable.ico_kuaidi_shou : R.drawable.ico_kuaidi_fa);
            ((TextView) convertView.findViewById(R.id.tv_expcompany)).setText(express.getExpCompany());
            ((TextView) convertView.findViewById(R.id.tv_exptype)).setText(express.getExpType());
            ((TextView) convertView.findViewById(R.id.tv_name_2)).setText(received ? R.string.tv_name_21 : R.string.tv_name_22);
            ((TextView) convertView.findViewById(R.id.tv_takedate)).setText(express.getTakeDate());
            ((TextView) convertView.findViewById(R.id.tv_name_3)).setText("小        区:");
            ((TextView) convertView.findViewById(R.id.tv_xqname)).setText(express.getXqName());
            ((TextView) convertView.findViewById(R.id.tv_name_4)).setText(R.string.tv_name_42);
            ((TextView) convertView.findViewById(R.id.tv_addree_or_number)).setText(express.getExpNo());
            ((TextView) convertView.findViewById(R.id.tv_expstatus)).setText(express.getExpStatus());
            return convertView;
        }
    }
}
