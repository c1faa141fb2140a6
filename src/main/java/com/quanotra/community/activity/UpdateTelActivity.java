/*
 * Shows the phone-number change screen: a title, fields for the current number, a code and the new
 * number, plus request-code and next buttons. Every one of these views is registered with the
 * click listener, but only the back button has any effect.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.community.R;

public class UpdateTelActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_telnumber,ed_telcode,ed_newtelephone;
    private TextView btn_reqCode,btn_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatetel);
        initViews();
    }
    private void initViews() {
        RelativeLayout back=$RelativeLayout(R.id.id_title_left);
        TextView title=$TextView(R.id.id_title_center);
        title.setText("修改手机号码");

        ed_telnumber=$EditText(R.id.ed_telnumber);

        btn_reqCode=$TextView(R.id.btn_reqCode);

        ed_newtelephone=$EditText(R.id.ed_newtelephone);

        ed_telcode=$EditText(R.id.ed_telcode);

        btn_next=$TextView(R.id.btn_next);

        back.setOnClickListener(this);
        ed_telnumber.setOnClickListener(this);
        btn_reqCode.setOnClickListener(this);
        ed_telcode.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ed_newtelephone.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back button matches a case, and it finishes the activity; clicks on the fields
        // and on both buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
