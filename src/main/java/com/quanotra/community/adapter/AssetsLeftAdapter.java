/*
 * Adapts a list of AssetsLeft items into a single-selection menu, coloring the selected row
 * differently from the rest. The select flag lives on each item, and oldPosition remembers which
 * index holds it. So changeSelect only has to clear one item and set another before redrawing.
 * update() swaps the data and assumes index 0 is the selected item again.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.AssetsLeft;

import java.util.List;

public class AssetsLeftAdapter extends BaseAdapter {

    private Context context;

    private List<AssetsLeft> asstesLeftList;

    /**
     * Index of the item whose select flag is currently true; the constructor and update() set it
     * to 0, so the first item is taken to be selected at start.
     */
    private int oldPosition = -1;// 记录上一次选中的位置

    public AssetsLeftAdapter(Context context, List<AssetsLeft> asstesLeftList) {
        super();
        this.context = context;
        this.asstesLeftList = asstesLeftList;
        oldPosition = 0;
    }

    /**
     * Only the stored list and oldPosition change; the items' own select flags are not touched, so
     * item 0 must already carry the selection in the new list.
     */
    public void update(List<AssetsLeft> asstesLeftList) {
        this.asstesLeftList = asstesLeftList;
        oldPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * For example, with oldPosition 0 and a tap on row 2, item 0 is cleared, item 2 is set, and
     * oldPosition becomes 2. Tapping the current row does nothing. Both indexes must exist in the
     * list.
     */
    public void changeSelect(int position) {

        if (oldPosition != position) {
            AssetsLeft oldAsstes = asstesLeftList.get(oldPosition);
            oldAsstes.setSelect(false);// 修改状态
            AssetsLeft newAsstes = asstesLeftList.get(position);
            newAsstes.setSelect(true);
            asstesLeftList.set(oldPosition, oldAsstes);// 实现数据刷新
            asstesLeftList.set(position, newAsstes);
            oldPosition = position;
            notifyDataSetChanged();

        }

    }

    @Override
    public int getCount() {
        return asstesLeftList != null ? asstesLeftList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return asstesLeftList != null ? asstesLeftList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_asstes_choice_left_list, null);

            holder.layout = convertView.findViewById(R.id.layout_item_asstes_choice_left);
            holder.leftName = convertView.findViewById(R.id.tv_item_asstes_choice_left_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set both colors, so a recycled row never keeps colors from a row it showed
        // before.
        if (asstesLeftList.get(position).isSelect()) {
            holder.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.leftName.setTextColor(Color.parseColor("#1E7EEF"));
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.leftName.setTextColor(Color.parseColor("#666666"));
        }

        holder.leftName.setText(asstesLeftList.get(position).getLeftName());

        return convertView;
    }

    private class ViewHolder {
        TextView leftName;
        RelativeLayout layout;
    }
}
