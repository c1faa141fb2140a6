/*
 * Only inflates the water-delivery layout. It attaches no listeners and sends no requests.
 */
package com.quanotra.community.activity;

import android.os.Bundle;

import com.quanotra.community.R;

/**
 * @description 送水
 */
public class DeliveryWaterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_water);
    }
}
