/*
 * Edits the customer name: the field is prefilled from APPCache.userInfo, and save posts the
 * trimmed name with the token to updateRegInfo. onTextSuccess parses the reply. Code 1 copies the
 * field into the cache, returns it under result code custnameCode and finishes. Code -3 logs the
 * user out to LoginActivity, and other codes show the server message. The upload callbacks do
 * nothing beyond closing the progress dialog.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener,
        OSSUitls.OSSUploadCallback {
    /**
     * Result code passed to setResult when the name is saved, with the name in the custName extra.
     */
    public static final int custnameCode = 666;

    private EditText et_user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        initViews();
    }

    private void initViews() {
        $RelativeLayout(R.id.id_title_user_left).setOnClickListener(this);
        TextView tv_user_save = $TextView(R.id.tv_user_save);
        tv_user_save.setOnClickListener(this);

        $TextView(R.id.id_title_user_center).setText("客户名称");
        tv_user_save.setText("保存");
        et_user_name = $EditText(R.id.et_user_name);
        et_user_name.setVisibility(View.VISIBLE);
        et_user_name.setText(APPCache.userInfo.getCustName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_user_left) {
            finish();
        } else if (v.getId() == R.id.tv_user_save) {
            httpPostData();
        }
    }


    /**
     * An empty field only shows a toast and nothing is posted. The value sent is trimmed, so "
     * North  " goes out as "North".
     */
    private void httpPostData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        String custname = et_user_name.getText().toString();

        if (TextUtils.isEmpty(custname)) {
            showShortToast("名字为空!");
        } else {
            params.put("custName", custname.trim());
            HttpClientUtils.newClient().post("https://vip.shop.example/rest/user/updateRegInfo", params,
                    new TextHandler(8888, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String resString) {
        super.onTextSuccess(requestCode, headers, resString);
        Gson gson = new Gson();
        ResultEntity<User> result = gson.fromJson(resString,
                new TypeToken<ResultEntity<User>>() {
                }.getType());
        dismissProgressDialog();
        if (result.getResultCode() == 1) {
            showShortToast("修改成功");
            Intent intent = new Intent();
            // The cache gets the field as it reads at reply time, untrimmed, not the name from the
            // reply. For example, "  North  " is cached with its spaces.
            APPCache.userInfo.setCustName(et_user_name.getText().toString());
            intent.putExtra("custName", et_user_name.getText().toString());
            setResult(custnameCode, intent);
            finish();
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK leaves the login screen as the only activity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    /**
     * This class starts no upload itself; the upload callbacks only close the progress dialog.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        dismissProgressDialog();
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
            serviceException) {
        dismissProgressDialog();
    }
}
