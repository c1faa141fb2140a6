/*
 * Shows a popup that spans the screen width and wraps its content height. It holds a history list
 * from the caller's adapter and an add-community row, and both kinds of click go to listeners
 * supplied by the caller.
 */
package com.quanotra.community.framework.popupselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanotra.community.R;

public class HistoryAccessCommunityPopupWindow extends PopupWindow {

    /**
     * The inflated content view is created once per popup and is reused each time the popup is
     * shown.
     */
    private View mMenuView;

    @SuppressLint("InflateParams")
    public HistoryAccessCommunityPopupWindow(Context context, ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener addOnClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_popupwindow_history_access_community, null);

        ListView historyAccessCommunityList = mMenuView.findViewById(R.id.lv_pop_history_access_community);
        // Nothing in this class dismisses the popup on either click. A listener that should close
        // it has to call dismiss itself.
        mMenuView.findViewById(R.id.layout_add_community).setOnClickListener(addOnClickListener);
        historyAccessCommunityList.setAdapter(adapter);

        //点击listView的Item  按钮监听
        historyAccessCommunityList.setOnItemClickListener(onItemClickListener);

        //设置HistoryAccessCommunityPopupWindow的View
        this.setContentView(mMenuView);
        //设置HistoryAccessCommunityPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置HistoryAccessCommunityPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置HistoryAccessCommunityPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        //设置HistoryAccessCommunityPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

}
