/*
 * Adapts a list of AssetsRight items into rows that show each item's right code as text. update()
 * swaps in a new list and asks the view to redraw, and a null list counts as empty.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.entity.AssetsRight;

import java.util.List;

public class AssetsRightAdapter extends BaseAdapter {
    private List<AssetsRight> asstesRightList;
    private LayoutInflater mInflater;

    public AssetsRightAdapter(Context context, List<AssetsRight> asstesRightList) {
        this.asstesRightList = asstesRightList;
        mInflater = LayoutInflater.from(context);
    }

    public void update(List<AssetsRight> asstesRightList) {
        this.asstesRightList = asstesRightList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return asstesRightList != null ? asstesRightList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns the Integer 0 rather than null, so callers must not cast the
        // result to AssetsRight without checking.
        return asstesRightList != null ? asstesRightList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A layout is inflated only when no recycled view is offered; the ViewHolder kept in
            // the tag holds the text view for reuse.
            convertView = mInflater.inflate(R.layout.item_asstes_choice_right_list, null);
            viewHolder.rightName = convertView.findViewById(R.id.tv_item_asstes_choice_right_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row shows getRightCode(), not a name, and expects a list with at least position + 1
        // entries.
        viewHolder.rightName.setText(asstesRightList.get(position).getRightCode());
        return convertView;
    }

    private class ViewHolder {
        TextView rightName;
    }
}
