/*
 * Shows city areas as a list in which one row is marked selected and drawn with its own background
 * and text colors, each row showing its name and a bracketed extend value. Selection lives in each
 * CityArea's select flag; the adapter keeps the index of the last selected row so changeSelect can
 * unmark only that row and mark the new one before redrawing.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.CityArea;

import java.util.List;

public class CityAreaAdapter extends BaseAdapter {

	private List<CityArea> areaList;
	private LayoutInflater mInflater;

	private int oldPosition = -1;

	public CityAreaAdapter(Context context, List<CityArea> areaList) {
		this.areaList = areaList;
		this.mInflater = LayoutInflater.from(context);
		// Starts at row 0, so changeSelect treats the first area as the selected one until another
		// is chosen.
		oldPosition = 0;
	}

	/**
	 * Choosing the row already selected does nothing; otherwise the old row is unmarked, the new
	 * one marked and the list redrawn, so going from 0 to 3 leaves only row 3 flagged.
	 */
	public void changeSelect(int position) {
		if (oldPosition != position) {
			CityArea oldAreaName = areaList.get(oldPosition);
			oldAreaName.setSelect(false);

			CityArea newAreaName = areaList.get(position);
			newAreaName.setSelect(true);

			areaList.set(oldPosition, oldAreaName);
			areaList.set(position, newAreaName);

			oldPosition = position;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return this.areaList != null ? this.areaList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return this.areaList != null ? this.areaList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityArea cityArea = areaList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_city_area_list, parent, false);
			viewHolder.layout = convertView.findViewById(R.id.layout_item_city_area);
			viewHolder.areaNmae = convertView.findViewById(R.id.tv_area_name);
			viewHolder.areaNumber = convertView.findViewById(R.id.tv_area_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set both colors, so a recycled row never keeps the look of the row it
		// showed before.
		if (cityArea.isSelect()) {
			viewHolder.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
			viewHolder.areaNmae.setTextColor(Color.parseColor("#222222"));
		} else {
			viewHolder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			viewHolder.areaNmae.setTextColor(Color.parseColor("#666666"));
		}
		viewHolder.areaNmae.setText(cityArea.getItemName());
		viewHolder.areaNumber.setText("(" + cityArea.getExtend() + ")");
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		TextView areaNmae;
		TextView areaNumber;
	}

}
