/*
 * Shows the decoration payment screen. It only sets the title, looks up the list view and closes
 * when the back area is tapped. It sends no request and fills no data.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanotra.community.R;

/**
 *
 * @Description:  装修缴费界面
 */
public class DecoratePayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoratepay);
        init();
    }

    private void init() {
       $TextView(R.id.id_title_center).setText("装修付费");
       $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
       $ListView(R.id.listview);

    }

    @Override
    public void onClick(View v) {
          switch (v.getId()){
              case R.id.id_title_left:
                  finish();
                  break;
          }
    }
}
