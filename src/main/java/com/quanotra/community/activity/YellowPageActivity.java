/*
 * Shows a community directory of contacts, fetched once from the server, in an accordion-style
 * expandable list. init() posts the token-bearing request, and onTextSuccess parses the reply into
 * the shared result field. It also fills the parallel group_list and item_list. It then attaches
 * MyExpandableListAdapter, which reads those three fields to draw one title row per record and a
 * single detail card beneath it. Depending on the result code, a reply can instead send the user
 * to LoginActivity or show the server message. The detail card's icons open the phone dialer with
 * the record's numbers.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.YellowPage;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class YellowPageActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView id_expendlist;
    private static final String TAG = "YellowPageActivity";
    /**
     * Holds the whole parsed reply, because getChildView reads the detail text and dial numbers
     * straight from it rather than from item_list.
     */
    private ResultList<YellowPage> result;
    /**
     * Passed to TextHandler along with this activity so the reply comes back tagged with this
     * code.
     */
    private static final int YELLOWPAGE_GET_REQUEST = 202;

    /**
     * group_list and item_list are parallel: index i in each belongs to the i-th record of
     * resultList, so groupPosition indexes both and result.getResultList() alike.
     */
    private List<String> group_list = new ArrayList<String>();
    private List<List<String>> item_list = new ArrayList<List<String>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellowpage);
        init();
    }

    private void init() {
        $TextView(R.id.id_title_center).setText("小区黄页");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        id_expendlist = findViewById(R.id.id_expendlist);

        /** 获取列表数据 */
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Reads the token from APPCache.user, so a logged-in user must already be cached before
        // this screen opens.
        params.put("tokenId", APPCache.user.getTokenId());
        // The post is asynchronous; the reply is handled later in onTextSuccess or onTextFailure,
        // so the list stays empty until then.
        HttpClientUtils.newClient().post("https://api.community.example/rest/sr/contact/getContactList", params,
                new TextHandler(YELLOWPAGE_GET_REQUEST, this));

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The TypeToken subclass carries the generic ResultList<YellowPage> type to Gson, which a
        // plain class literal cannot do because of type erasure.
        result = gson.fromJson(responseString, new TypeToken<ResultList<YellowPage>>() {
        }.getType());
        // A result code of 1 builds the list, -3 logs the user out, and any other code only shows
        // the server's message.
        if (result.getResultCode() == 1) {
            for (int i = 0; i < result.getResultList().size(); i++) {
                String name = result.getResultList().get(i).getName();
                group_list.add(name);

                String person = result.getResultList().get(i).getPerson();
                String phone = result.getResultList().get(i).getPersonMobile();
                String tel1 = result.getResultList().get(i).getTel1();
                String fax = result.getResultList().get(i).getFax();
                String address = result.getResultList().get(i).getAddress();
                // The order person, mobile, tel1, fax, address fixes the indexes, so index 0 is
                // the person, which is the one entry getChild can reach.
                List<String> details = new ArrayList<String>();
                details.add(person);
                details.add(phone);
                details.add(tel1);
                details.add(fax);
                details.add(address);

                item_list.add(details);
            }
            // The adapter is attached and group 0 expanded only when at least one record arrived,
            // because expandGroup(0) needs an existing group.
            if (group_list != null && !group_list.isEmpty()) {
                id_expendlist.setAdapter(new MyExpandableListAdapter(YellowPageActivity.this));
                id_expendlist.expandGroup(0);
                // Makes the list an accordion: expanding group 2 while group 0 is open collapses
                // every group except 2, leaving one card open at a time.
                id_expendlist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // The loop bound is group_list.size(), read through a new adapter
                        // instance.
                        for (int i = 0; i < new MyExpandableListAdapter(YellowPageActivity.this)
                                .getGroupCount(); i++) {
                            if (groupPosition != i) {
                                id_expendlist.collapseGroup(i);
                            }
                        }
                    }
                });
            }
        } else if (-3 == result.getResultCode()) {
            // Clears the cached user first, then opens the login screen.
            BusinessUtils.userOut();
            Intent intent = new Intent(YellowPageActivity.this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this screen and the rest of the task, so
            // Back from the login screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // A failed request is only logged, with no message to the user, so the screen stays with
        // an empty list.
        L.e(TAG, "请求失败", throwable);
    }

    /**
     * Inner class, so it reads the activity's group_list, item_list and result directly; it must
     * only be created after onTextSuccess has filled them.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public MyExpandableListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return group_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child row, the detail card holding all five fields.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With one child per group, childPosition is always 0, so this returns the person
            // string from item_list.
            return item_list.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are the positions themselves, which stay valid because the lists are not
            // reordered once the adapter is attached.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                // The recycled-view check inflates a layout only when no convertView is offered,
                // and the holder in the tag spares repeated findViewById calls.
                convertView = inflater.inflate(R.layout.item_yellowpage_title, null);
                holder = new GroupHolder();
                holder.name = convertView.findViewById(R.id.item_title_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.name.setText(group_list.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_yellowpage_list, null);
                holder = new ItemHolder();
                holder.person = convertView.findViewById(R.id.item_name1);
                holder.personMobile = convertView.findViewById(R.id.item_name2);
                holder.tel1 = convertView.findViewById(R.id.item_name3);
                holder.fax = convertView.findViewById(R.id.item_name4);
                holder.address = convertView.findViewById(R.id.item_name5);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // The detail text comes from result rather than item_list, so both must describe the
            // same records in the same order.
            holder.person.setText(result.getResultList().get(groupPosition).getPerson());
            holder.personMobile.setText(result.getResultList().get(groupPosition).getPersonMobile());
            holder.tel1.setText(result.getResultList().get(groupPosition).getTel1());
            holder.fax.setText(result.getResultList().get(groupPosition).getFax());
            holder.address.setText(result.getResultList().get(groupPosition).getAddress());
            // Listeners are set on every bind because a recycled card may belong to a different
            // group, and the final groupPosition captured here picks the record to dial.
            convertView.findViewById(R.id.item_img2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String phoneNumber = result.getResultList().get(groupPosition).getPersonMobile();
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission; the user still presses call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    // NEW_TASK launches the dialer in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.item_img3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The second icon dials the record's tel1 number.
                    String phoneNumber = result.getResultList().get(groupPosition).getTel1();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.item_img4).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The third icon puts the fax number into the dialer the same way.
                    String phoneNumber = result.getResultList().get(groupPosition).getFax();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Cached in a title row's tag so getGroupView can find the label without searching the view
     * tree.
     */
    class GroupHolder {
        public TextView name;
    }

    /**
     * Cached in a detail card's tag, one field per text line of the card.
     */
    class ItemHolder {
        public TextView person;
        public TextView personMobile;
        public TextView tel1;
        public TextView fax;
        public TextView address;
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left button is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
