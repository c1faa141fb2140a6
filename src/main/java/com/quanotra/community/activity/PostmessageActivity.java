/*
 * Shows the screen for writing a post: it loads its layout, sets the title text, and closes when
 * the left title area is tapped.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.community.R;

public class PostmessageActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postmessage);
        init();
    }

    private void init(){
        RelativeLayout title_left = $RelativeLayout(R.id.id_title_left);
        title_left.setOnClickListener(this);
        TextView tv_post = $TextView(R.id.id_title_center);
        tv_post.setText("发帖");

    }

    @Override
    public void onClick(View v) {
        // The left title area is the only view given this listener, so its id is the only case
        // handled; finishing returns to the previous screen.
        switch (v.getId()){
            case R.id.id_title_left:
                PostmessageActivity.this.finish();
                break;
        }
    }
}
