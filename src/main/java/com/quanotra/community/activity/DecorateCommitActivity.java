/*
 * Collects a decoration application for the current asset and submits it. After the server creates
 * the fee orders, it hands them to OrderPayActivity. Two check boxes act as a mutually exclusive
 * choice that sets rubbishClear, and date pickers fill the start and end TextViews. btn_go
 * validates the fields in a fixed order, shows a progress dialog and posts the form. Both response
 * callbacks dismiss that dialog. On success, jointOrderDetails turns the returned orders into a
 * JSON string for the payment screen. Choosing another asset returns through onActivityResult and
 * refreshes the displayed asset names from APPCache.assets.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DateTimePickDialogUtil;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
*
* @Description: 装修申请界面
 */
public class DecorateCommitActivity extends BaseActivity  implements View.OnClickListener {

      private EditText edi_one;//敲墙面积
      private EditText edi_two;//出入证数量
      private EditText edi_zxgs;//装修公司
      private EditText edi_fzr;//负责人
      private EditText edi_fzrphone;//负责人电话
      /**
       * edi_qtphone and edi_desc are optional. Their text is sent trimmed, but it is never
       * validated.
       */
      private EditText edi_qtphone,edi_desc;
      /**
       * Holds the two rubbish-clearing check boxes that mCheckedListener keeps mutually exclusive.
       */
      private List<CheckBox>checkList=new ArrayList<>();
      /**
       * Set only by mCheckedListener, to "discretionDo" or "managementDo". It is sent as the
       * rubbishClear request parameter.
       */
      private String rubbishClear;
      /**
       * The orders returned by a successful submit. jointOrderDetails reads this field, so it must
       * be set before that method is called.
       */
      private List<OrderPay> order_data;
      private TextView tv_starttime,tv_endtime;//开始时间和结束时间

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoratecommit);
        init();
        // Runs after init so that the asset name views show the cached asset as soon as the screen
        // opens.
        changeassetsInfo();
    }

    private void init() {

        $TextView(R.id.id_title_center).setText("装修申请");
        $RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);
        tv_starttime=$TextView(R.id.tv_starttime);
        tv_endtime=$TextView(R.id.tv_endtime);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.layout_starttime).setOnClickListener(this);
        $RelativeLayout(R.id.layout_endtime).setOnClickListener(this);
        CheckBox check_wt=(CheckBox) $(R.id.check_wt);
        CheckBox check_zx=(CheckBox)$(R.id.check_zx);
        checkList.add(check_zx);
        checkList.add(check_wt);
        // Both listeners are attached before setChecked(true) below, so checking check_wt runs
        // mCheckedListener and gives rubbishClear its starting value "managementDo".
        check_wt.setOnCheckedChangeListener(mCheckedListener);
        check_zx.setOnCheckedChangeListener(mCheckedListener);
        check_wt.setChecked(true);
        check_wt.setClickable(false);

        edi_one=$EditText(R.id.edi_one);
        edi_two=$EditText(R.id.edi_two);
        edi_zxgs=$EditText(R.id.edi_zxgs);
        edi_fzr=$EditText(R.id.edi_fzr);
        edi_fzrphone=$EditText(R.id.edi_fzrphone);
        edi_qtphone=$EditText(R.id.edi_qtphone);
        edi_desc=$EditText(R.id.edi_desc);

        $Button(R.id.btn_go).setOnClickListener(this);

    }
    /**
     * Reads APPCache.assets every time it is called. This lets it refresh the screen after the
     * asset picker has changed the cached asset. When no asset is cached, the labels are left
     * untouched.
     */
    private void changeassetsInfo() {
        Assets assets = APPCache.assets;

        if (assets != null) {
            $TextView(R.id.tv_community_name).setText(assets.getXqName());
            $TextView(R.id.tv_assets_name).setText(assets.getAssetName());
        }
    }

    /**
     * Makes the two boxes behave like radio buttons. The box just checked becomes unclickable, so
     * tapping it again cannot clear it. The other box is unchecked and made clickable again.
     * Unchecking the other box fires this listener with isChecked false, which the outer if
     * ignores, so the listener does not call itself again.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener( ) {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                for (int i = 0; i < checkList.size(); i++) {
                    // Buttons are matched by view id. For example, when check_zx is checked,
                    // check_zx locks and sets rubbishClear to "discretionDo", and check_wt is
                    // unchecked and released.
                    if (checkList.get(i).getId() == buttonView.getId()) {
                        checkList.get(i).setChecked(true);
                       checkList.get(i).setClickable(false); // 不可用
                        switch (checkList.get(i).getId()){
                            case R.id.check_zx:
                                rubbishClear="discretionDo";
                                break;
                            case R.id.check_wt:
                                rubbishClear="managementDo";
                                break;
                        }
                    } else {
                        checkList.get(i).setChecked(false);
                        checkList.get(i).setClickable(true);
                    }
                }
            }
        }
    };

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The progress dialog shown on submit is dismissed before parsing, so it closes whatever
        // the result code is.
        dismissProgressDialog();
        ResultList<OrderPay> result = new Gson().fromJson(responseString, new TypeToken<ResultList<OrderPay>>() {}.getType());
        if (1 == result.getResultCode()) {
            showShortToast("申请提交成功!");
            // The order list must be stored before jointOrderDetails runs two lines below, because
            // that method reads this field.
            order_data = result.getResultList();
            Intent intent = new Intent(DecorateCommitActivity.this,OrderPayActivity.class);
            // The list is sent as a Serializable extra. Type 5 and the orderDetails string travel
            // with it to OrderPayActivity, and this screen then finishes.
            intent.putExtra("data", (Serializable) order_data);
            intent.putExtra("orderDetails", jointOrderDetails());
            intent.putExtra("type",5);
            startActivity(intent);
            finish();

        }else if (-3 == result.getResultCode()){
            // Result code -3 clears the session and opens login in a fresh task, the same way the
            // other screens do.
            BusinessUtils.userOut();
            Intent intent = new Intent(this,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        L.e("DecorateCommitActivity","请求失败");
    }

    /** 拼接订单明细（批量创建参数）  */
    private String jointOrderDetails(){
        JSONArray jsonarrayDetails = new JSONArray();
        for(int i=0;i<order_data.size();i++){
            JsonParam detailsParam = new JsonParam();
            detailsParam.put("entityId",order_data.get(i).getItemId());
            JSONArray jsonarrayFee = new JSONArray();
            JsonParam feesParam = new JsonParam();
            feesParam.put("dueId", order_data.get(i).getDueId());
            jsonarrayFee.put(feesParam);
            detailsParam.put("fees",jsonarrayFee);
            jsonarrayDetails.put(detailsParam);
        }
        return jsonarrayDetails.toString();
    }
    @Override
    public void onClick(View v) {
           switch (v.getId()){
               case R.id.id_title_left:
                   finish();
                   break;
               case R.id.layout_change_assets:
                   // The community id of the cached user limits the asset picker. Request code 102
                   // brings the result back to onActivityResult.
                   Intent intent = new Intent(DecorateCommitActivity.this,AssetsListActivity.class);
                   intent.putExtra("xqId",APPCache.user.getXqId());
                   startActivityForResult(intent,102);
                   break;
               case R.id.layout_starttime:
                  // tv_starttime is the picker's target. The submit branch later sends this
                  // TextView's text as startDate, in the yyyy-MM-dd pattern given here.
                  DateTimePickDialogUtil.showDatePickDialog(DecorateCommitActivity.this,false,new Date() ,tv_starttime,new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                   break;
               case R.id.layout_endtime:
                  DateTimePickDialogUtil.showDatePickDialog(DecorateCommitActivity.this,false,new Date() ,tv_endtime,new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                    break;
               case R.id.btn_go:
                   // The checks run in this order and stop at the first failure with a toast. The
                   // two dates are compared untrimmed, while area, pass count and manager phone
                   // are trimmed first, so spaces alone count as empty only for those.
                   if("".equals(tv_starttime.getText().toString())){
                       showShortToast("请选择开始时间");
                       return;
                   }
                   if("".equals(tv_endtime.getText().toString())){
                       showShortToast("请选择结束时间");
                       return;
                   }
                   if("".equals(edi_one.getText().toString().trim())){
                       showShortToast("敲墙面积不能为空");
                       return;
                   }
                   if("".equals(edi_two.getText().toString().trim())){
                       showShortToast("出入证数量不能为空");
                       return;
                   }
                   if("".equals(edi_zxgs.getText().toString())){
                       showShortToast("装修公司不能为空");
                       return;
                   }
                   if("".equals(edi_fzr.getText().toString())){
                       showShortToast("负责人不能为空");
                       return;
                   }
                   if("".equals(edi_fzrphone.getText().toString().trim())){
                       showShortToast("手机号码不能为空");
                       return;
                   }
                   // The asset check comes after the field checks and before the progress dialog,
                   // so a missing asset never leaves a dialog open.
                   if (APPCache.assets == null) {
                       showShortToast("请先绑定资产!");
                       return;
                   }
                   // The dialog is dismissed in onTextSuccess or onTextFailure, so each request
                   // has to reach one of them.
                   showProgressDialog("加载中");
                   RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                   params.put("tokenId", APPCache.user.getTokenId());
                   // The selected asset id is sent as the room id.
                   params.put("roomId", APPCache.assets.getAssetId());
                   params.put("startDate",tv_starttime.getText().toString());
                   params.put("endDate",tv_endtime.getText().toString());
                   params.put("knockArea",edi_one.getText().toString().trim());
                   params.put("passCard",edi_two.getText().toString().trim());
                   params.put("rubbishClear",rubbishClear);
                   params.put("company",edi_zxgs.getText().toString());
                   params.put("companyMgr",edi_fzr.getText().toString());
                   params.put("mgrMobile",edi_fzrphone.getText().toString().trim());
                   params.put("companyMobile",edi_qtphone.getText().toString().trim());
                   params.put("desc",edi_desc.getText().toString().trim());
                  final AsyncHttpClient asyncHttp=HttpClientUtils.newClient();
                   // 30*20000 evaluates to 600000 and is passed as this client's timeout.
                   asyncHttp.setTimeout(30*20000);
                   // Request code 1 routes the reply to this activity's onTextSuccess and
                   // onTextFailure.
                   asyncHttp.post("https://portal.example/rest/sr/fitment/commitFitment", params, new TextHandler(1, this));
                   break;
           }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //切换了房产后，更新界面
        if (resultCode == RESULT_OK) {
            // The request code is not checked, so any RESULT_OK reply re-reads APPCache.assets and
            // updates the two asset labels.
            changeassetsInfo();
        }
    }






}
