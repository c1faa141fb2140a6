/*
 * Collects a new resident's name, sex, mobile and optional ID number, checks them when submit is
 * clicked and posts them for the asset held in APPCache.assets. Clicks go through onClick, and a
 * valid form goes on to addAssociationUser. That method shows the progress bar and disables submit
 * until onTextSuccess or onTextFailure restores them for this request code. The reply's result
 * code decides what follows: 1 broadcasts the reload and closes, -3 signs the user out and
 * restarts at the login screen, and any other code shows the server's message.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

/**
 * Adds a resident to the current asset (opened by the householder from
 * {@link DataInputActivity}): name, sex, mobile and ID number, checked as
 * {@link AssociationUseDataActivity} checks them. On success it tells the resident list to reload
 * through the ACTION_SUCCESS_UPDATE_BROADCAST broadcast and closes.
 */
public class AddAssociactionUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to TextHandler, so onTextSuccess and onTextFailure act only on the reply
     * to this post.
     */
    private static final int ADD_ASSOCIATION_HOUSEHOLD = 1;
    /** Eleven digits, the first not zero. */
    private static final Pattern MOBILE = Pattern.compile("^[1-9][0-9]{10}$");
    /** Letters and digits only. */
    private static final Pattern ID_NUMBER = Pattern.compile("^[A-Za-z0-9]+$");

    private EditText custName, phone, identity;
    private RadioButton boyRadio;
    private ProgressBar progressBar;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_associaction_user);
        $TextView(R.id.id_title_center).setText("添加关联住户");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        custName = $EditText(R.id.edi_add_association_name);
        phone = $EditText(R.id.edi_add_association_phone);
        identity = $EditText(R.id.edi_add_association_identity);
        boyRadio = findViewById(R.id.radio_add_association_boy);
        progressBar = findViewById(R.id.pb_add_association);
        btnSubmit = $Button(R.id.btn_add_association_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_add_association_submit:
                // Values are trimmed before checking. A name of only spaces counts as empty, and
                // spaces around the mobile do not make it fail the pattern.
                String name = custName.getText().toString().trim();
                String mobile = phone.getText().toString().trim();
                String idNum = identity.getText().toString().trim();
                // The checks run in order and only the first failure shows a toast. For example,
                // "13800000000" passes MOBILE (eleven digits, leading 1), but "03800000000" fails
                // on its leading zero.
                if (TextUtils.isEmpty(name)) {
                    showShortToast("请输入姓名");
                } else if (!MOBILE.matcher(mobile).matches()) {
                    showShortToast("手机号码格式不正确");
                } else if (!TextUtils.isEmpty(idNum) && !ID_NUMBER.matcher(idNum).matches()) {
                    showShortToast("身份证号码格式不正确");
                } else {
                    addAssociationUser(name, mobile, idNum);
                }
                break;
        }
    }

    /**
     * Sends the new resident for the cached asset, in the same shape as the edit form: the
     * resident as one JSON object under "cust".
     */
    private void addAssociationUser(String name, String mobile, String idNum) {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling submit stops a second tap from posting the same resident again while this
        // request is out.
        btnSubmit.setEnabled(false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("assetId", APPCache.assets.getAssetId());
        params.put("assetKind", APPCache.assets.getAssetKind());
        JsonParam jp = new JsonParam();
        jp.put("name", name);
        // Only the boy radio button is read. When it is checked the value is "man"; otherwise,
        // including when neither button is checked, it is "woman".
        jp.put("sex", boyRadio.isChecked() ? "man" : "woman");
        jp.put("mobile", mobile);
        jp.put("idNum", idNum);
        params.put("cust", jp);
        HttpClientUtils.newClient().post(Constans.ADD_LIST_ASSOCIATION_HOUSEHOLD, params,
                new TextHandler(ADD_ASSOCIATION_HOUSEHOLD, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Replies to other request codes are left to the superclass and do not touch the form.
        if (requestCode != ADD_ASSOCIATION_HOUSEHOLD) {
            return;
        }
        // The form is restored before parsing, so it is usable again whatever the result code
        // turns out to be.
        progressBar.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
        ResultEntity<?> result = new Gson().fromJson(responseString,
                new TypeToken<ResultEntity<?>>() {
                }.getType());
        if (result.getResultCode() == 1) {
            showShortToast("添加成功!");
            // The broadcast carries SUCCESS_UPDATE_ASSOCIATION_HOUSEHOLD in its "result" extra,
            // naming which list changed.
            Intent broadcast = new Intent(DataInputActivity.ACTION_SUCCESS_UPDATE_BROADCAST);
            broadcast.putExtra("result", DataInputActivity.SUCCESS_UPDATE_ASSOCIATION_HOUSEHOLD);
            sendBroadcast(broadcast);
            // RESULT_OK also tells a caller that started this screen for a result that the add
            // succeeded.
            setResult(RESULT_OK);
            finish();
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
            // screen after sign-out.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only a failure of this post resets the bar and button. The typed fields are kept so the
        // user can retry.
        if (requestCode == ADD_ASSOCIATION_HOUSEHOLD) {
            progressBar.setVisibility(View.GONE);
            btnSubmit.setEnabled(true);
            showShortToast("添加失败,请重试");
        }
    }
}
