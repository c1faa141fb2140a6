/*
 * Shows a full-screen popup over a half-transparent backdrop. The list inside uses the caller's
 * adapter and item listener and is four fifths of the width that APPUtils.getWidth reports.
 * Lifting a finger outside the list's bounds dismisses the popup.
 */
package com.quanotra.community.framework.popupselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanotra.community.R;
import com.quanotra.community.util.APPUtils;

public class ChoosePopupWindow extends PopupWindow {

    private View mMenuView;
    /**
     * Kept as a field so that the touch listener can read the list's bounds at the moment a touch
     * happens.
     */
    private ListView chooseList;

    @SuppressLint("InflateParams")
    public ChoosePopupWindow(Context context, ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_popupwindow_choose, null);

        chooseList = mMenuView.findViewById(R.id.lv_pop_choose);
        ViewGroup.LayoutParams lp = chooseList.getLayoutParams();
        // Worked example: a reported width of 1080 gives 1080 * 4 / 5 = 864 pixels, and integer
        // division drops any remainder.
        lp.width = APPUtils.getWidth(context) * 4 / 5;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        chooseList.setLayoutParams(lp);

        chooseList.setAdapter(adapter);

        //点击listView的Item  按钮监听
        chooseList.setOnItemClickListener(onItemClickListener);

        //设置ChoosePopupWindow的View
        this.setContentView(mMenuView);
        //设置ChoosePopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置ChoosePopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置ChoosePopupWindow弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        //设置ChoosePopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // The bounds are read on each touch, so they reflect the list's current layout.
                // They are given in its parent's coordinates and compared against the raw screen
                // position of the touch.
                int top = chooseList.getTop();
                int left = chooseList.getLeft();
                int width = chooseList.getWidth();
                int height = chooseList.getHeight();

                float y = event.getRawY();
                float x = event.getRawX();
                // Only ACTION_UP can dismiss. For example, with left 108 and width 864, a release
                // at x 50 lies outside and closes the popup, while a release at x 500 within the
                // vertical range keeps it open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < left || x > left + width || y < top || y > top + height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, DOWN included, which is
                // what makes the later UP event reach this listener.
                return true;
            }
        });

    }

}
