/*
 * Shows cost groups (PayCostList), each with its dues (PayCost), as an expandable list where both
 * groups and dues carry checkboxes. A group checkbox checks or clears all of its dues. A due
 * checkbox toggles that due and leaves the group checked only while every due in it is checked.
 * After either click, ComputationalCostAll adds up the selected amounts across all groups and
 * reports the sum through OnCostChangeListener, then the list redraws. setOnCostChangeListener
 * must be called before the first click, because the listener is called without a null check.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.community.entity.PayCost;
import com.quanotra.community.entity.PayCostList;

import java.math.BigDecimal;
import java.util.List;

public class CheckedExpandableListAdapter extends BaseExpandableListAdapter {
    private List<PayCostList> mPayCostList;
    private LayoutInflater inflater;
    private OnCostChangeListener mOnCostChangeListener;

    public void setOnCostChangeListener(OnCostChangeListener onCostChangeListener) {
        this.mOnCostChangeListener = onCostChangeListener;
    }

    public CheckedExpandableListAdapter(Context context, List<PayCostList> payCostList) {
        this.mPayCostList = payCostList;
        this.inflater = LayoutInflater.from(context);
    }

    public void update(List<PayCostList> payCostList) {
        this.mPayCostList = payCostList;
        notifyDataSetChanged();
    }

    public List<PayCostList> getPayCostList() {
        return mPayCostList;
    }

    @Override
    public int getGroupCount() {
        return mPayCostList != null ? mPayCostList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null due list counts as a group with no children.
        return mPayCostList.get(groupPosition) != null && mPayCostList.get(groupPosition).getDuelist() != null ? mPayCostList
                .get(groupPosition).getDuelist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPayCostList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPayCostList.get(groupPosition).getDuelist().get(childPosition);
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
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Due rows themselves are not selectable, so only the checkbox clicks change the
        // selection.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PayCostList payCostList = (PayCostList) getGroup(groupPosition);
        if (convertView == null)
            convertView = inflater.inflate(com.quanotra.community.R.layout.item_assetbill_expandable_group, null);
        CheckBox groupCheckBox = convertView
                .findViewById(com.quanotra.community.R.id.item_check_assetbill_group_cost);
        ImageView arrowsRight = convertView.findViewById(com.quanotra.community.R.id.item_img_assetbill_right);
        TextView tvAssetsType = convertView
                .findViewById(com.quanotra.community.R.id.item_tv_assetbill_assets_type);
        TextView tvCombinedColon = convertView
                .findViewById(com.quanotra.community.R.id.item_tv_combined_colon);
        TextView tvAmount = convertView.findViewById(com.quanotra.community.R.id.item_tv_assetbill_amount);
        if (isExpanded) {
            arrowsRight.setImageResource(com.quanotra.community.R.drawable.icon_black_bottom_arrow);
        } else {
            arrowsRight.setImageResource(com.quanotra.community.R.drawable.icon_black_right_arrow);
        }
        // A fresh listener is bound each time because recycled group views may now show a
        // different position.
        groupCheckBox.setOnClickListener(new GroupClickListener(groupPosition));
        groupCheckBox.setChecked(payCostList.isChecked());
        tvAssetsType.setText(payCostList.getItemName());
        // The separator view is hidden, so the total text stands alone after its own label.
        tvCombinedColon.setVisibility(View.GONE);
        String countCost = payCostList.getTotalMoney(); // 合计的资产总额
        if (!TextUtils.isEmpty(countCost)) {
            tvAmount.setText("合计  " + countCost);
        } else {
            tvAmount.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        PayCost payCost = (PayCost) getChild(groupPosition, childPosition);
        if (convertView == null)
            convertView = inflater.inflate(com.quanotra.community.R.layout.item_assetbill_expandable_child, null);
        CheckBox childCheckBox = convertView.findViewById(com.quanotra.community.R.id.item_check_assetbill_child_cost);
        TextView tvCostTypeOrDate = convertView.findViewById(com.quanotra.community.R.id.item_tv_assetbill_child_name);
        TextView tvCost = convertView.findViewById(com.quanotra.community.R.id.item_tv_assetbill_child_cost);
        // The click listener carries this row's group and child indexes, so a recycled row toggles
        // the due it currently shows.
        childCheckBox.setOnClickListener(new ChildClickListener(groupPosition, childPosition));
        childCheckBox.setChecked(payCost.isChecked());
        // Month and due name are joined with no separator.
        tvCostTypeOrDate.setText(payCost.getDueYm() + payCost.getDueName());
        tvCost.setText("￥" + payCost.getDueTotalAmount());
        return convertView;
    }

    /**
     * 顶部订单选中，实时计算所有的订单总金额
     */
    private void ComputationalCostAll() {
        // Sums the groups with BigDecimal, which keeps decimal money amounts exact.
        BigDecimal costAll = new BigDecimal("0");
        for (int i = 0; i < mPayCostList.size(); i++) {
            costAll = costAll.add(ComputationalCost(mPayCostList.get(i)));
        }
        mOnCostChangeListener.costChange(costAll);
    }

    /**
     * 实时计算组订单金额; a checked group without its total sums its checked dues instead
     */
    private BigDecimal ComputationalCost(PayCostList payCostList) {
        // For example, a checked group with total "30.50" adds 30.50. An unchecked group with dues
        // 10.50 (checked) and 20 (unchecked) adds 10.50. Amount strings that are not numbers make
        // the BigDecimal constructor throw NumberFormatException.
        BigDecimal total = new BigDecimal("0");
        if (payCostList.isChecked() && !TextUtils.isEmpty(payCostList.getTotalMoney())) {
            total = total.add(new BigDecimal(payCostList.getTotalMoney()));
        } else {
            for (int i = 0; i < payCostList.getDuelist().size(); i++) {
                if (payCostList.getDuelist().get(i).isChecked()) {
                    total = total.add(new BigDecimal(payCostList.getDuelist().get(i).getDueTotalAmount()));
                }
            }
        }
        return total;
    }

    /**
     * Also reachable from outside, for example a row click, with the same effect as tapping that
     * due's checkbox.
     */
    public void handleClick(int groupPosition, int childPosition) {
        List<PayCost> dueList = mPayCostList.get(groupPosition).getDuelist();
        dueList.get(childPosition).toggle();
        int childrenCount = dueList.size();
        boolean childrenAllIsChecked = true;
        // The group ends up checked only when every due is checked: unchecking one due of three
        // also unchecks the group.
        for (int i = 0; i < childrenCount; i++) {
            if (!dueList.get(i).isChecked()) {
                childrenAllIsChecked = false;
            }
        }
        mPayCostList.get(groupPosition).setChecked(childrenAllIsChecked);
        // 实时计算所有的合计金额
        ComputationalCostAll();

        // Redraws so the group checkbox shows the new state computed above.
        notifyDataSetChanged();
    }

    /**
     * 字订单点击切换事件
     */
    class ChildClickListener implements View.OnClickListener {
        private int groupPosition;
        private int childPosition;

        public ChildClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            handleClick(groupPosition, childPosition);
        }

    }

    /**
     * 组订单点击切换(全选或全部取消事件)
     */
    class GroupClickListener implements View.OnClickListener {
        private int groupPosition;

        public GroupClickListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The group's new state is pushed down to every due, so checking a group selects all
            // of its dues and unchecking clears them.
            PayCostList pay = mPayCostList.get(groupPosition);
            pay.toggle();
            int childrenCount = pay.getDuelist().size();
            boolean isChecked = pay.isChecked();
            for (int i = 0; i < childrenCount; i++) {
                pay.getDuelist().get(i).setChecked(isChecked);

            }
            // 实时计算所有的合计金额
            ComputationalCostAll();

            notifyDataSetChanged();
        }

    }

}
