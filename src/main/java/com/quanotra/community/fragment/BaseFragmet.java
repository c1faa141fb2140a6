/*
 * Gives fragments one reused Toast for short messages, typed view lookups that return null instead
 * of throwing on a type mismatch, and empty HttpClientCallBack methods. Subclasses that send
 * requests pass themselves as the callback and override only onTextSuccess or onTextFailure as
 * needed. The toast state in the four private fields is shared by every showShortToast call on the
 * same fragment.
 */
package com.quanotra.community.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.community.framework.httpclient.plus.HttpClientCallBack;

import cz.msebera.android.httpclient.Header;

public class BaseFragmet extends Fragment implements HttpClientCallBack {

    /**
     * The first call creates and shows the Toast, and later calls reuse it. A new message replaces
     * the text and shows at once, while the same message as before shows again only when twoTime
     * minus the stored oneTime exceeds Toast.LENGTH_SHORT.
     */
    protected void showShortToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (msg.equals(oldMsg)) {
                if (twoTime - oneTime > Toast.LENGTH_SHORT) {
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        // Carries twoTime over to oneTime for the next call's comparison; on the first call
        // twoTime is still 0.
        oneTime = twoTime;
    }

    private String oldMsg;
    private Toast toast = null;
    private long oneTime = 0;
    private long twoTime = 0;

    /**
     * This is an empty default, so subclasses that never send requests need not implement the
     * callback.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {

    }

    /**
     * Untyped lookup for cases where only View methods are needed, such as setVisibility.
     */
    protected View $(View view, int viewId) {
        return view.findViewById(viewId);
    }

    /**
     * instanceof also rejects null, so a missing id and a view of another type both give null.
     * Subclasses such as EditText and Button pass this TextView check too.
     */
    protected TextView $TextView(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof TextView) {
            v = (TextView) v;
        } else {
            v = null;
        }
        return (TextView) v;
    }

    protected EditText $EditText(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof EditText) {
            v = (EditText) v;
        } else {
            v = null;
        }
        return (EditText) v;
    }

    protected ImageView $ImageView(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof ImageView) {
            v = (ImageView) v;
        } else {
            v = null;
        }
        return (ImageView) v;
    }

    protected Button $Button(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof Button) {
            v = (Button) v;
        } else {
            v = null;
        }
        return (Button) v;
    }

    protected RelativeLayout $RelativeLayout(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof RelativeLayout) {
            v = (RelativeLayout) v;
        } else {
            v = null;
        }
        return (RelativeLayout) v;
    }

    protected LinearLayout $LinearLayout(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof LinearLayout) {
            v = (LinearLayout) v;
        } else {
            v = null;
        }
        return (LinearLayout) v;
    }

    protected GridView $GridView(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof GridView) {
            v = (GridView) v;
        } else {
            v = null;
        }
        return (GridView) v;
    }

    protected ViewPager $ViewPager(View view, int viewId) {
        View v = view.findViewById(viewId);
        if (v instanceof ViewPager) {
            v = (ViewPager) v;
        } else {
            v = null;
        }
        return (ViewPager) v;
    }


}
