/*
 * Shows a payment receipt built from the "fees" and "orderId" extras given by the screen that
 * started it. The back arrow closes it.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanotra.community.R;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initViews();
	}
	private void initViews() {
		$TextView(R.id.id_title_center).setText("交易详情");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_fees).setText("¥"+getIntent().getStringExtra("fees"));
		$TextView(R.id.tv_orderNumber).setText("订单号  "+getIntent().getStringExtra("orderId"));
		$Button(R.id.btn_queding).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		}else if(v.getId() == R.id.btn_queding){
			// Confirm opens the order list on top of this screen without finishing it, so Back
			// returns here.
			startActivity(new Intent(PaySuccessActivity.this,OrderActivity.class));
		}
	}
}
