package com.quanotra.community.framework.view.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list already sorted by letter (see {@link LetterComparator}): each row shows the
 * entry's name, and the first row of each letter also shows the letter as a group header.
 */
public class LetterSortAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<SortLetter> mList;

    public LetterSortAdapter(Context context, List<SortLetter> list) {
        mInflater = LayoutInflater.from(context);
        mList = list != null ? list : new ArrayList<SortLetter>();
    }

    /**
     * Shows another list. With copy true the adapter keeps its own copy, for temporary lists such
     * as search results that the caller may change later; otherwise it shows the caller's list.
     */
    public void update(List<SortLetter> list, boolean copy) {
        if (list == null) {
            list = new ArrayList<SortLetter>();
        }
        mList = copy ? new ArrayList<SortLetter>(list) : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First position whose sort letter starts with section, or -1 if there is none. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            String letter = mList.get(i).getSortLetter();
            if (letter != null && !letter.isEmpty()
                    && Character.toUpperCase(letter.charAt(0)) == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_item_letter, parent, false);
            holder = new ViewHolder();
            holder.letter = convertView.findViewById(R.id.select_tv_letter);
            holder.name = convertView.findViewById(R.id.select_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortLetter item = mList.get(position);
        String letter = item.getSortLetter();
        // The list is sorted, so a letter's group starts where the previous row's letter differs.
        String previous = position > 0 ? mList.get(position - 1).getSortLetter() : null;
        if (position == 0 || (letter != null && !letter.equals(previous))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(letter);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        return convertView;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
    }
}
