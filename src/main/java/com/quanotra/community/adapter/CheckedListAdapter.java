/*
 * Lists payable cost rows, each with a checkbox, and reports the sum of the checked rows' amounts.
 * Check state lives in two places: mCBFlag, keyed by position, drives what each recycled checkbox
 * shows, while each PayCost's own checked flag drives the total. A checkbox change goes through
 * MyClickListener, which updates both, recomputes the total over the whole list and hands it to
 * the OnCostChangeListener, so that listener must be set before any row can be toggled. update
 * swaps the list, resets every flag to false and redraws.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.PayCost;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckedListAdapter extends BaseAdapter {

	private List<PayCost> mpayCostList;
	private LayoutInflater inflater;
	private OnCostChangeListener mOnCostChangeListener;

	/**
	 * Keyed by row position; getView unboxes the entry for each row.
	 */
	public Map<Integer, Boolean> mCBFlag = null;

	public CheckedListAdapter(Context context, List<PayCost> payCostList) {
		this.mpayCostList = payCostList;
		this.inflater = LayoutInflater.from(context);
		mCBFlag = new HashMap<Integer, Boolean>();// 选中状态 如果为true则表示该行选中
		init();
	}

	public void setOnCostChangeListener(
			OnCostChangeListener onCostChangeListener) {
		this.mOnCostChangeListener = onCostChangeListener;
	}

	/**
	 * Fills one false flag per row, at construction time and for each list given to update.
	 */
	void init() {
		for (int i = 0; i < this.mpayCostList.size(); i++) {
			mCBFlag.put(i, false);
		}
	}

	/**
	 * Replaces the list as given and rebuilds mCBFlag for its size, so getView finds a flag for
	 * every new position; the PayCost objects' own checked flags are left as they are.
	 */
	public void update(List<PayCost> payCostList) {
		mpayCostList = payCostList;
		mCBFlag.clear();
		init();
		notifyDataSetChanged();
	}

	public List<PayCost> getPayCostList() {
		return mpayCostList;
	}

	@Override
	public int getCount() {
		return this.mpayCostList != null ? this.mpayCostList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.mpayCostList != null ? this.mpayCostList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayCost payCost = (PayCost) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_costdetail_list, null);
			viewHolder = new ViewHolder();
			viewHolder.costCheckBox = convertView
					.findViewById(R.id.item_check_cost);
			viewHolder.tvCostTypeOrDate = convertView
					.findViewById(R.id.tv_cost_type_or_date);
			viewHolder.tvCost = convertView
					.findViewById(R.id.tv_item_cost);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced before setChecked, so when a recycled checkbox changes state
		// the event reaches this row's listener and writes back this row's own flag rather than
		// the previous row's.
		viewHolder.costCheckBox.setOnCheckedChangeListener(new MyClickListener(
				position));
		viewHolder.costCheckBox.setChecked(mCBFlag.get(position));
		viewHolder.tvCostTypeOrDate.setText(payCost.getDueYm()
				+ payCost.getDueName());
		viewHolder.tvCost.setText("￥" + payCost.getDueTotalAmount());
		return convertView;
	}

	class ViewHolder {

		CheckBox costCheckBox;
		TextView tvCostTypeOrDate;
		TextView tvCost;
	}

	class MyClickListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mpayCostList.get(position).setChecked(isChecked);
			if (isChecked) {
				mCBFlag.put(position, true);
			} else {
				mCBFlag.put(position, false);
			}
			// Sums over all rows, not just the changed one, using each PayCost's checked flag:
			// checked amounts 12.50 and 3.00 give 15.50, and with none checked the total is zero.
			BigDecimal total = new BigDecimal("0");
			for (int i = 0; i < mpayCostList.size(); i++) {
				if (mpayCostList.get(i).isChecked()) {
					total = total.add(new BigDecimal(mpayCostList.get(i)
							.getDueTotalAmount()));
				}
			}
			mOnCostChangeListener.costChange(total);

		}

	}
}
