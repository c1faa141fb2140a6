/*
 * Shows the household members linked to the current asset and lets the user view, add or delete
 * them. onCreate asks the server for the member list, and onTextSuccess handles the reply by its
 * request code. A fetch reply stores the owner flag selfIsHz and the member list, then builds the
 * list adapter once or refreshes it. A long press on a row opens a confirm dialog; confirming
 * sends a delete request, and a successful delete triggers a new fetch. A broadcast carrying
 * result 111 also triggers a fetch, and selfIsHz decides whether adding and deleting are allowed.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.AssociationUser;
import com.quanotra.community.entity.RelationAsset;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 关联户主
 *
 * @ClassName: DataInputActivity.java
 */
public class DataInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown when a delete is confirmed; hidden when a fetch reply arrives or a delete fails, so
     * the spinner covers the whole delete-then-reload cycle.
     */
    private ProgressBar progressBar1;
    /**
     * Package-visible so other screens in this package can send the refresh broadcast that the
     * receiver below listens for.
     */
    static final String ACTION_SUCCESS_UPDATE_BROADCAST = "ACTION_SUCCESS_UPDATE_BROADCAST";
    /**
     * Sent in the broadcast's "result" extra; only 111 causes a reload, and 112 is the default
     * when the extra is missing.
     */
    static final int FAIL_UPDATE_ASSOCIATION_HOUSEHOLD = 112;
    static final int SUCCESS_UPDATE_ASSOCIATION_HOUSEHOLD = 111;
    private Context mContext;
    /**
     * Replaced as a whole on each successful fetch; the adapter reads this field directly instead
     * of keeping its own copy.
     */
    private List<AssociationUser> associationUserList;
    /**
     * Created on the first successful fetch only; later fetches just notify it.
     */
    private AssociationUserHold associationUserAdapter;
    private ListViewForScrollView list_associate_household;
    /**
     * Request codes handed to TextHandler and passed back as requestCode in onTextSuccess to pick
     * the matching branch.
     */
    private final static int GET_ASSOCIATION_HOUSEHOLD = 101;
    private final static int DELETE_ASSOCIATION_HOUSEHOLD = 102;
    /**
     * Owner flag taken from the fetch reply; 1 allows adding and deleting. It stays 0 until the
     * first successful fetch, so both actions are refused before then.
     */
    int selfIsHz = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_household);
        mContext = this;
        getAssociationUserList();
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SUCCESS_UPDATE_BROADCAST);
        // Paired with unregisterReceiver in onDestroy so the receiver lives only as long as the
        // activity.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 广播接收器
     *
     * @Description: 页面数据更新广播，如果发现接收到的广播中有SUCCESS_UPDATE_ASSOCIATION_HOUSEHOLD，就更新页面数据
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to the failure code, so only an explicit 111 reloads the
            // list.
            int result = intent.getIntExtra("result", FAIL_UPDATE_ASSOCIATION_HOUSEHOLD);
            switch (result) {
                case SUCCESS_UPDATE_ASSOCIATION_HOUSEHOLD:
                    // 更新页面数据
                    getAssociationUserList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取关联的户主数据
     */

    private void getAssociationUserList() {
        // Needs APPCache.user and APPCache.assets to be set, since both are dereferenced without a
        // check; the asset id and kind go inside a JSON object under "simpleArgs".
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        // 业务参数
        JsonParam jp = new JsonParam();
        jp.put("assetId", APPCache.assets.getAssetId());
        jp.put("assetKind", APPCache.assets.getAssetKind());
        params.put("simpleArgs", jp);
        // The reply comes back to onTextSuccess with requestCode 101.
        HttpClientUtils.newClient().post("https://api.estate-service.example/rest/user/asset/getAuthCustList",
                params, new TextHandler(GET_ASSOCIATION_HOUSEHOLD, this));

    }

    private void initView() {
        Intent intent = getIntent();
        // The community and asset names come from the launching intent's "xqName" and "assetName"
        // extras, not from APPCache.
        String xqName = intent.getStringExtra("xqName");
        String assetName = intent.getStringExtra("assetName");
        progressBar1=findViewById(R.id.progressBar1);
        $TextView(R.id.tv_community_name).setText(xqName);
        $TextView(R.id.tv_assets_name).setText(assetName);
        $ImageView(R.id.img_arrow_right).setVisibility(View.GONE);
        $RelativeLayout(R.id.to_add_association).setOnClickListener(this);
        $RelativeLayout(R.id.id_to_back).setOnClickListener(this);
        // 初始化组件
        list_associate_household = findViewById(R.id.list_associate_household);

    }

    // 获取数据，并更新界面
    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        L.e("TAG",responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case DELETE_ASSOCIATION_HOUSEHOLD:
                // Declared with a wildcard type because only the result code and message of a
                // delete reply are read.
                ResultEntity<?> resultEnntity = gson.fromJson(responseString,
                        new TypeToken<ResultEntity<?>>() {
                        }.getType());

                if (resultEnntity.getResultCode() == 1) {
                    // Emptying the list and notifying the adapter removes the rows at once; the
                    // fetch started here later replaces the list and hides the spinner.
                    associationUserList.clear();
                    getAssociationUserList();
                    showShortToast("删除成功!");
                    if (associationUserAdapter != null) {
                        associationUserAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed delete starts no reload, so the spinner shown by the dialog must be
                    // hidden here.
                    progressBar1.setVisibility(View.GONE);
                    showShortToast("删除失败," + resultEnntity.getResultMsg());
                }
                break;
            case GET_ASSOCIATION_HOUSEHOLD:
                final ResultList<RelationAsset> associationUserResult = gson.fromJson(
                        responseString, new TypeToken<ResultList<RelationAsset>>() {
                        }.getType());

                // -3 未登录
                if (associationUserResult.getResultCode() == 1) {
                    // Code 1 is success, -3 means not logged in, and any other code shows the
                    // server's message.
                    progressBar1.setVisibility(View.GONE);
                    selfIsHz = associationUserResult.getResultEntity().getSelfIsHz();
                    // ListView 显示数据
                    if (null != associationUserList) {
                        associationUserList = null;
                    }
                    // The server's relative list replaces the field. If the reference were not
                    // replaced, the adapter would keep showing the old rows.
                    associationUserList = associationUserResult.getResultEntity().getRelativeList();
                    if (null == associationUserAdapter) {
                        associationUserAdapter = new AssociationUserHold();
                        list_associate_household.setAdapter(associationUserAdapter);
                    } else {
                        associationUserAdapter.notifyDataSetChanged();
                    }

                } else if (-3 == associationUserResult.getResultCode()) {
                    progressBar1.setVisibility(View.GONE);
                    // Clears the session, then opens login with NEW_TASK and CLEAR_TASK so the
                    // back stack is emptied and Back cannot return here.
                    BusinessUtils.userOut();
                    // 跳转到登录界面
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    progressBar1.setVisibility(View.GONE);
                    showShortToast(associationUserResult.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用适配器重写绑定户的方法 用来丰富绑定户界面
     */
    class AssociationUserHold extends BaseAdapter {
        /**
         * Inflates item_associate_household rows; the adapter reads associationUserList on each
         * call, so it follows whichever list is current.
         */
        private LayoutInflater mInflater;

        public AssociationUserHold() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return associationUserList.size();
        }

        @Override
        public AssociationUser getItem(int position) {
            return associationUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row finds its two TextViews once and stores them in the view's
            // tag, and a recycled row takes them back from the tag.
            ViewHolder mViewHolder = null;
            //填充listview每个选项的内容
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_associate_household, null);
                mViewHolder.associate_name = convertView
                        .findViewById(R.id.associate_name);
                mViewHolder.associate_phone_number = convertView
                        .findViewById(R.id.associate_phone_number);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Click listeners are set again on every call because a recycled row may now show a
            // different position.
            final AssociationUser mAssociationUser = getItem(position);
            mViewHolder.associate_name.setText(mAssociationUser.getCustName());
            mViewHolder.associate_phone_number.setText(mAssociationUser
                    .getMobile());
            // 这一部分执行点击后的动作，编辑关联用户的资料界面，然后将固定的信息传入填写界面
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the entry at tap time and sends it as a Serializable under
                    // "association", together with the owner flag, to the edit screen.
                    AssociationUser associationUser = associationUserList.get(position);
                    Intent intent = new Intent(mContext,
                            AssociationUseDataActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("association", associationUser);
                    intent.putExtras(mBundle);
                    intent.putExtra("selfIsHz", selfIsHz);
                    startActivity(intent);
                }
            });

            // 这一部分执行长按后的动作，执行删除操作，长按后提示是否能够删除该下属账户
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the owner (selfIsHz 1) gets the delete dialog. Returning true consumes
                    // the long press, so the click listener does not also fire.
                    if (selfIsHz == 1) {
                        showMaterialDialog(position);
                    } else {
                        showShortToast("只有户主有权限删除!");
                    }
                    return true;
                }
            });
            return convertView;

        }
    }

    /**
     * Caches a row's two TextViews in its tag so getView skips repeated findViewById calls.
     */
    class ViewHolder {
        private TextView associate_name;
        private TextView associate_phone_number;
    }

    private void showMaterialDialog(final int position) {
        // Confirm shows the spinner, sends the delete for this position and closes the dialog;
        // Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("删除关联住户");
        builder.setMessage("确定删除该关联住户吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar1.setVisibility(View.VISIBLE);
                deleteAssociationUser(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteAssociationUser(final int position) {

        // Unlike the fetch, tokenId, assetKind and assetId are sent as top-level params, and the
        // member's realId is wrapped under "cust"; the reply returns with requestCode 102.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);

        // 业务参数
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("assetKind", APPCache.assets.getAssetKind());
        params.put("assetId", APPCache.assets.getAssetId());
        JsonParam jp = new JsonParam();
        jp.put("realId", associationUserList.get(position).getRealId());
        params.put("cust", jp);
        HttpClientUtils.newClient().post("https://api.estate-service.example/rest/user/asset/authCustDel", params,
                new TextHandler(DELETE_ASSOCIATION_HOUSEHOLD, this));

    }

    @Override
    public void onClick(View v) {

        // Back finishes the activity; Add opens the add screen only for the owner and otherwise
        // shows a toast.
        switch (v.getId()) {
            // 返回上一页
            case R.id.id_to_back:
                finish();
                break;
            case R.id.to_add_association:
                if (selfIsHz == 1) {
                    Intent intent = new Intent(this,
                            AddAssociactionUserActivity.class);
                    startActivity(intent);
                } else {
                    showShortToast("只有户主有权限添加");
                }
                break;

        }

    }
}
