/*
 * Shows payment history as an expandable list: each group is one payment with its time, total,
 * channel and type, and its children are that payment's matched items with their names and
 * amounts. Group and child ids are plain positions and are declared unstable, so the list view
 * relates rows by position only. update swaps in a new list and redraws, and groups and children
 * are read straight from it on every call.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.PaymentHistory;
import com.quanotra.community.entity.PaymentMatch;

import java.util.List;

public class PaymentHistoryExpandableListAdapter extends
		BaseExpandableListAdapter {

	private List<PaymentHistory> mPaymentHistoryList;

	private LayoutInflater inflater;

	public PaymentHistoryExpandableListAdapter(Context context,
			List<PaymentHistory> paymentHistoryList) {
		this.mPaymentHistoryList = paymentHistoryList;

		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as the given reference, so later changes to it show only after another
	 * notifyDataSetChanged.
	 */
	public void update(List<PaymentHistory>  paymentHistoryList) {
		this.mPaymentHistoryList = paymentHistoryList;
		notifyDataSetChanged();

	}

	@Override
	public int getGroupCount() {

		return mPaymentHistoryList != null ? mPaymentHistoryList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing group or a null match list counts as zero children, so such a group expands to
		// nothing.
		return mPaymentHistoryList.get(groupPosition) != null
				&& mPaymentHistoryList.get(groupPosition).getMatchs() != null ? mPaymentHistoryList
				.get(groupPosition).getMatchs().size()
				: 0;
	}

	@Override
	public PaymentHistory getGroup(int groupPosition) {

		return mPaymentHistoryList.get(groupPosition);
	}

	@Override
	public PaymentMatch getChild(int groupPosition, int childPosition) {
		return mPaymentHistoryList.get(groupPosition)
				.getMatchs().get(childPosition);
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

		return false;
	}

	/**
	 * Children cannot be clicked or selected; they only display matched amounts.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		PaymentHistory paymentHistory = getGroup(groupPosition);
		GroupHolder groupHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_payment_history,
					null);
			groupHolder = new GroupHolder();
			groupHolder.groupDateOrTime = convertView
					.findViewById(R.id.tv_date_or_time_group);
			groupHolder.groupPayment = convertView
					.findViewById(R.id.tv_payment_group);
			groupHolder.imgArrow = convertView
					.findViewById(R.id.img_arrow);
			groupHolder.tvPaymentWay = convertView
					.findViewById(R.id.tv_payment_way);
			groupHolder.tvPaymentColon = convertView
					.findViewById(R.id.tv_payment_colon);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The arrow is set on every bind, pointing down when expanded and right when collapsed, so
		// a recycled group view never keeps another group's arrow.
		if (isExpanded) {
			groupHolder.imgArrow.setImageResource(R.drawable.icon_black_bottom_arrow);
		} else {
			groupHolder.imgArrow.setImageResource(R.drawable.icon_black_right_arrow);
		}

		groupHolder.groupDateOrTime.setText(paymentHistory.getPayTime());
		groupHolder.groupPayment.setText("￥" + paymentHistory.getTotalAmount());
		// Comparing from the literal means a null channel, like any unknown value, falls through
		// to the empty label; OffLine and OnLine get the offline and online payment labels.
		if ("OffLine".equals(paymentHistory.getPayChannel())) {
			groupHolder.tvPaymentWay.setText("线下付");
		} else if ("OnLine".equals(paymentHistory.getPayChannel())) {
			groupHolder.tvPaymentWay.setText("线上付");
		} else {
			groupHolder.tvPaymentWay.setText("");
		}
		groupHolder.tvPaymentColon.setText(paymentHistory.getPayType());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		PaymentMatch paymentMatch = getChild(groupPosition, childPosition);

		ChildHolder childHolder;
		// A recycled child view brings its ChildHolder in the tag; otherwise the child layout is
		// inflated and its two text views are looked up once.
		if (convertView != null) {
			childHolder = (ChildHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_child_paymeny_history,
					null);
			childHolder = new ChildHolder();
			childHolder.childDateOrTime = convertView
					.findViewById(R.id.tv_date_or_time_child);
			childHolder.childPayment = convertView
					.findViewById(R.id.tv_payment_child);
			convertView.setTag(childHolder);
		}
		// The left text shows the matched item's due name and the right its matched amount.
		childHolder.childDateOrTime.setText(paymentMatch.getDueName());
		childHolder.childPayment.setText(paymentMatch.getMatchAmount());
		return convertView;
	}

	class GroupHolder {
		TextView groupDateOrTime;
		TextView groupPayment;
		ImageView imgArrow;
		
		TextView tvPaymentWay;
		TextView tvPaymentColon;
	}

	class ChildHolder {
		TextView childDateOrTime;
		TextView childPayment;
	}

}
