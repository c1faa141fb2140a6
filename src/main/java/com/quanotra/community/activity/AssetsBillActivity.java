/*
 * Shows the fees owed on the currently selected asset, lets the user tick whole fee items or
 * single dues, and hands the selection to OrderPayActivity for payment. onCreate binds the views,
 * then initData shows the cached asset's names and requests its fee list. The reply builds or
 * refreshes a CheckedExpandableListAdapter, which reports the running total back through
 * costChange. That total, kept as text in tvMoneyAll, also gates the pay button. Switching assets
 * through AssetsListActivity reruns initData on RESULT_OK, and the current asset is always read
 * from APPCache.assets rather than kept in this class.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.CheckedExpandableListAdapter;
import com.quanotra.community.adapter.OnCostChangeListener;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.PayCost;
import com.quanotra.community.entity.PayCostList;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * AssetsBillActivity
 * 资产账单
 */
public class AssetsBillActivity extends BaseActivity implements View.OnClickListener, OnCostChangeListener {
    /**
     * Log tag for the raw response dump in onTextSuccess.
     */
    private static final String TAG = "AssetsBillActivity";

    // 请求资产账单信息列表请求码
    private static final int GET_ASSETS_BILL_INFO_REQUESTCODE = 101;

    /**
     * Request code for the asset picker; only a RESULT_OK reply under this code triggers a reload.
     */
    private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;

    // 资产账单列表ExpandableListView
    private ExpandableListView assetsbillExpandableList;

    /**
     * Expandable适配器
     */
    private CheckedExpandableListAdapter adapter;

    /**
     * 合计费用
     */
    private TextView tvMoneyAll;

    /**
     * 去缴费布局
     */
    private RelativeLayout toPaymentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assetbill);
        initViews();
        initData();
    }

    // 初始化界面
    private void initViews() {
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.id_title_center).setText(R.string.assets_bill);
        $RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);
        $Button(R.id.btn_go_pay).setOnClickListener(this);
        toPaymentLayout = $RelativeLayout(R.id.layout_to_payment);
        tvMoneyAll = $TextView(R.id.tv_money_all);
        assetsbillExpandableList = (ExpandableListView) $(R.id.expandable_assets_bill);
        // Removes the default expand arrow from the group rows.
        assetsbillExpandableList.setGroupIndicator(null);
    }

    private void initData() {
        changeassetsInfo();
        getAssetsBillInfoList();
    }

    // 请求资产账单列表
    private void getAssetsBillInfoList() {
        // Without a cached asset no request is sent, so the list and the payment bar stay as they
        // are.
        Assets assets = APPCache.assets;
        if (assets != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId()); // 用户登录令牌
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("itemCode", ""); // 收费项目编码，默认请输入空字符串（""）
            jsonParam.put("assetId", assets.getAssetId()); // 资产id
            jsonParam.put("assetKind", assets.getAssetKind()); // 资产类型
            params.put("simpleArgs", jsonParam);
            HttpClientUtils.newClient().post("https://api.community.example/rest/sr/fee/getFeeListByAsset", params,
                    new TextHandler(GET_ASSETS_BILL_INFO_REQUESTCODE, this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left: // 返回键
                finish();
                break;
            case R.id.btn_go_pay: // 去缴费按钮
                // The total text is emptied whenever the sum is zero, so the button does nothing
                // until a non-zero amount is selected.
                if (!TextUtils.isEmpty(tvMoneyAll.getText())) {
                    Intent intent = new Intent(this, OrderPayActivity.class);
                    intent.putExtra("type", 2);
                    List<OrderPay> dataList = new ArrayList<OrderPay>();
                    for (PayCostList data : adapter.getPayCostList()) {
                        // A ticked fee item is billed at its full totalMoney. Otherwise only its
                        // individually ticked dues are summed with BigDecimal; for example, dues
                        // of 12.50 and 7.30 give 19.80.
                        if (data.isChecked()) {
                            dataList.add(new OrderPay(data.getItemName(), Double.parseDouble(data.getTotalMoney())));
                        } else {
                            BigDecimal total = new BigDecimal("0");
                            for (PayCost dueData : data.getDuelist()) {
                                if (dueData.isChecked()) {
                                    total = total.add(new BigDecimal(dueData.getDueTotalAmount()));
                                }
                            }
                            // compareTo returning 1 means the sum is strictly positive, so an item
                            // with no ticked dues, or only zero dues, adds no order line.
                            if (total.compareTo(new BigDecimal(0)) == 1) {
                                dataList.add(new OrderPay(data.getItemName(), Double.parseDouble(total.toString())));
                            }
                        }
                    }
                    // The ArrayList is passed whole as one Serializable extra, alongside the JSON
                    // detail string.
                    intent.putExtra("data", (Serializable) dataList);
                    intent.putExtra("orderDetails", jointOrderDetails());
                    startActivity(intent);
                }
                break;
            case R.id.layout_change_assets: // 切换资产按钮
                Intent changeAssetsIntent = new Intent(this, AssetsListActivity.class);
                changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
                startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
                break;
        }
    }

    // 费用变更
    @Override
    public void costChange(BigDecimal countCost) {
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 0.00 would not equal 0. Any zero total clears the label.
        if (countCost.compareTo(new BigDecimal(0)) != 0) {
            tvMoneyAll.setText(countCost.toString());
        } else {
            tvMoneyAll.setText("");
        }
    }

    /**
     * Builds a JSON array with one object per fee item, each holding the item's entityId and a
     * fees array of the dueIds whose own box is ticked. Items with nothing ticked still appear,
     * with an empty fees array.
     */
    private String jointOrderDetails() {
        JSONArray jsonarrayAssetsBill = new JSONArray();
        for (PayCostList data : adapter.getPayCostList()) {
            JsonParam detailsParam = new JsonParam();
            JSONArray jsonarrayFee = new JSONArray();
            detailsParam.put("entityId", data.getItemId());
            for (PayCost dueData : data.getDuelist()) {
                if (dueData.isChecked()) {
                    JsonParam feesParam = new JsonParam();
                    feesParam.put("dueId", dueData.getDueId());
                    jsonarrayFee.put(feesParam);
                }
            }
            detailsParam.put("fees", jsonarrayFee);
            jsonarrayAssetsBill.put(detailsParam);
        }
        return jsonarrayAssetsBill.toString();
    }

    @Override
    public void onTextSuccess(int rspCode, Header[] headers, String rspString) {
        super.onTextSuccess(rspCode, headers, rspString);
        // Logs every response body before it is parsed.
        L.d(TAG, rspString);
        Gson gson = new Gson();
        if (rspCode == GET_ASSETS_BILL_INFO_REQUESTCODE) { // 请求缴费列表返回实体
            ResultList<PayCostList> payCostListResult =
                    gson.fromJson(rspString, new TypeToken<ResultList<PayCostList>>() {
                    }.getType());
            if (payCostListResult.getResultCode() == 1) { // 访问成功
                List<PayCostList> payCostList = payCostListResult.getResultList();
                // A null list leaves the screen unchanged. An empty one still reaches the adapter
                // but does not reveal the payment bar.
                if (payCostList != null) {
                    // 缴费列表不为空，显示去缴费的布局
                    if (!payCostList.isEmpty()) {
                        toPaymentLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created on the first reply and reused afterwards, so a reload
                    // after switching assets swaps its data instead of resetting the list view.
                    if (adapter == null) {
                        adapter = new CheckedExpandableListAdapter(this, payCostList);
                        adapter.setOnCostChangeListener(this);
                        assetsbillExpandableList.setAdapter(adapter);
                    } else {
                        adapter.update(payCostList);
                    }
                }
            } else if (-3 == payCostListResult.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(payCostListResult.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int rspCode, Header[] headers, String rspString, Throwable throwable) {
        // Failures only reach the base class; no retry or message is added here.
        super.onTextFailure(rspCode, headers, rspString, throwable);
    }

    // 改变资产的显示内容
    private void changeassetsInfo() {
        Assets assets = APPCache.assets;
        // With no cached asset, the header keeps the texts set by the layout.
        if (assets != null) {
            // 小区名
            $TextView(R.id.tv_community_name).setText(assets.getXqName());

            // 资产名
            $TextView(R.id.tv_assets_name).setText(assets.getAssetName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reruns initData, which re-reads APPCache.assets for the header and requests that asset's
        // fee list.
        if (requestCode == CHANGE_ASSETS_LIST_REQUESTCODE && resultCode == RESULT_OK) { // 切换资产返回
            initData();
        }
    }
}
