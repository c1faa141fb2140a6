/*
 * Shows a full-screen popup anchored at the bottom of the activity, with a scrolling picker over
 * the names in data. Tapping the backdrop closes it without a result. The confirm button closes it
 * and reports the chosen entry's id, name and index to the listener.
 */
package com.quanotra.community.framework.popupselect;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quanotra.community.R;

import java.util.ArrayList;
import java.util.List;

public class PopupSelectWindow {
    public interface OnSelectItemListener {
        void selectedData(String id, String name, int selected);
    }
    public interface OnMultistageSelectListener {
        void selectedData(String[] ids, String[] names, int[] selected);
    }
    /**
     * data must not be empty and must stay unchanged while the popup is open, because the picker's
     * index is used directly as a position in data.
     */
    public static void showItem(final Activity context, final List<SelectorInfo> data, final OnSelectItemListener listener) {
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.selector_item_popupwindows_jobs, null);
        final ScrollerNumberPicker numberPicker = mMenuView.findViewById(R.id.city);
        List<String> list = new ArrayList<>();
        // Names are copied in list order, so picker position i maps back to data.get(i).
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).getName());
        }
        numberPicker.setData(list);
        numberPicker.setDefault(0);
        final PopupWindow pop = new PopupWindow(context);
        final LinearLayout ll_popup =  mMenuView.findViewById(R.id.ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(mMenuView);

        // The root layout fills the popup. A click that reaches it closes the popup and does not
        // call the listener.
        RelativeLayout parent = mMenuView.findViewById(R.id.parent);
        Button confirm = mMenuView.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // clearAnimation stops the slide-in animation if it is still running when the
                // popup closes.
                ll_popup.clearAnimation();
            }
        });
        // Despite its id, this button confirms the choice: it dismisses and then reports id,
        // name and index of the current selection.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // The index is read three times, and each read is used to index data. An index
                // outside data throws IndexOutOfBoundsException.
                listener.selectedData(data.get(numberPicker.getSelected()).getId(),data.get(numberPicker.getSelected()).getName(),numberPicker.getSelected());
            }
        });

        // The panel starts sliding in just before the popup is shown, so the animation plays as
        // the popup appears.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
        // The anchor is the first child of the activity's content frame, so the activity must
        // already have set a content view. Gravity BOTTOM with offsets 0, 0 pins the popup to the
        // bottom edge.
        pop.showAtLocation(((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }

}
