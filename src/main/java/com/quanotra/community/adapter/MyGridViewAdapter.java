/*
 * Each cell is a plain ImageView built in code rather than inflated from a layout. Its picture is
 * fetched by the shared ImageLoader singleton from the URL at that position.
 */
package com.quanotra.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of images loaded from URLs, each cell a square of the given side in pixels.
 */
public class MyGridViewAdapter extends BaseAdapter {

    private final List<String> mUrls;
    private final Context mContext;
    private final int mSize;

    public MyGridViewAdapter(List<String> urls, Context context, int size) {
        mUrls = urls;
        mContext = context;
        mSize = size;
    }

    @Override
    public int getCount() {
        return mUrls != null ? mUrls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        // A recycled cell is reused only when it is an ImageView. Otherwise a new one is built, so
        // the scale type and the mSize by mSize layout are set once per created view.
        if (convertView instanceof ImageView) {
            image = (ImageView) convertView;
        } else {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
        }
        // This also runs for reused cells, so each cell is bound to the URL of the position it now
        // shows.
        ImageLoader.getInstance().displayImage(mUrls.get(position), image);
        return image;
    }
}
