/*
 * Loads the decoration patrol records for the currently selected asset and lists them, one row per
 * patrol. init posts a single request with request code 1, and the reply comes back through
 * onTextSuccess or onTextFailure. On success the rows are stored in deco_list, and the inner
 * MyAdapter reads that field directly. An empty result shows the tv_nodate view instead of
 * attaching an adapter. Result code -3 clears the user session and restarts at the login screen.
 * Tapping a row's thumbnail opens every image of that row in LookImageActivity.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.DecorateCheck;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * @Description 装修巡查Activity
 */
public class DecorateCheckActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Rows from the last successful response. The field stays null until then, and MyAdapter is
     * created only after it holds at least one row, so getCount never sees null.
     */
    private List<DecorateCheck> deco_list;
    /**
     * Set in init before the request is sent. MyAdapter uses it to inflate each row, so it must be
     * assigned before any adapter exists.
     */
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoratecheck);
        init();
    }


    /**
     * Sets up the title bar and list, then sends the patrol-list request. It needs APPCache.user
     * and APPCache.assets to be non-null, because both are read here without a check.
     */
    private void init() {
        $TextView(R.id.id_title_center).setText("装修巡查");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        listView = $ListView(R.id.check_list);
        mInflater= getLayoutInflater();
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The token goes in the top-level params, while the asset filter goes in the nested
        // simpleArgs object below.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("assetKind",APPCache.assets.getAssetKind());
        simpleArgs.put("assetId",APPCache.assets.getAssetId());
        params.put("simpleArgs",simpleArgs);
        // Request code 1 is passed to TextHandler together with this activity, so the response
        // arrives in this class's onTextSuccess and onTextFailure overrides.
        HttpClientUtils.newClient().post("https://portal.example/rest/sr/fitment/getFitPatrolList",params,new TextHandler(1, this));

    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DecorateCheck objects rather than untyped maps.
        ResultList<DecorateCheck> result_list = new Gson().fromJson(responseString, new TypeToken<ResultList<DecorateCheck>>() {
        }.getType());
        // Result code 1 means success, -3 means the login token is no longer accepted, and any
        // other code shows the server's message.
        if (result_list.getResultCode() == 1) {

            deco_list = result_list.getResultList();


            // When the list is empty, no adapter is set, so the ListView stays empty and the
            // placeholder text becomes visible instead.
            if (!deco_list.isEmpty()){
                MyAdapter adapter = new MyAdapter();
                listView.setAdapter(adapter);
            }else{
                $TextView(R.id.tv_nodate).setVisibility(View.VISIBLE);
            }


        }else if (-3 == result_list.getResultCode()){
            // Result code -3: the cached session is cleared first, and then the app goes back to
            // login.
            BusinessUtils.userOut();
            Intent intent = new Intent(this,LoginActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so Back from
            // the login screen cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }else{
            showShortToast(result_list.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        L.e("DecorateCheck","请求失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }

    }



    /**
     * Builds each row from deco_list at the requested position. It shows the patrol date, an icon
     * for the error flag, the first image and the description.
     */
    private class MyAdapter extends BaseAdapter{
        /**
         * Holds the row most recently bound by getView. The click listener copies it into a final
         * local, because this field changes on every later getView call.
         */
        private DecorateCheck decorate;

        @Override
        public int getCount() {
            return deco_list.size();
        }

        @Override
        public Object getItem(int position) {
            return deco_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so convertView is never reused. This is
            // why every field of the row is set again each time.
            View view = mInflater.inflate(R.layout.item_decoratecheck_list, null);

            decorate = deco_list.get(position);
            TextView check_date = view.findViewById(R.id.check_date);

            check_date.setText(decorate.getPatrolDate());


            ImageView img_type = view.findViewById(R.id.img_type);
            // ifError "0" picks zx_xc2 and "1" picks zx_xc1. Any other value, null included, sets
            // no background on the image.
            if ("0".equals(decorate.getIfError())){

                img_type.setBackgroundResource(R.drawable.zx_xc2);
            }else if ("1".equals(decorate.getIfError())){
                img_type.setBackgroundResource(R.drawable.zx_xc1);
            }
            ImageView img_album = view.findViewById(R.id.img_album);
            // Only the first image URL is shown as the thumbnail. The click handler is attached
            // only when at least one image exists.
            if(!decorate.getImgList().isEmpty()){
                ImageLoader.getInstance().displayImage(decorate.getImgList().get(0),img_album);
                // 保留本行的数据，点击时打开本行的图片
                final DecorateCheck item = decorate;
                img_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DecorateCheckActivity.this, LookImageActivity.class);
                        // The whole image list is passed, with currIndex 0, so the viewer opens at
                        // the thumbnail's image and can page through the rest.
                        intent.putStringArrayListExtra("imageUrlArr", item.getImgList());
                        intent.putExtra("currIndex", 0);
                        startActivity(intent);
                    }
                });
            }else{
                // With no images, a placeholder is shown and no click listener is set.
                img_album.setImageResource(R.drawable.icon_noimage);
            }
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(decorate.getPatrolDesc());




            return view;
        }
    }
}
