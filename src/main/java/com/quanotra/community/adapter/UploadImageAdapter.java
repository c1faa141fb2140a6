package com.quanotra.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;

import java.util.List;

/**
 * Square cells of the pictures chosen for upload. The entry "000000" is the add tile, which the
 * screens keep at the end of the list; every other entry is a local file path (or a URL).
 */
public class UploadImageAdapter extends BaseAdapter {

    /** The list entry that stands for the add tile. */
    private static final String ADD_TILE = "000000";

    private final Context mContext;
    private List<String> mPaths;

    public UploadImageAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    /** Shows paths and redraws the grid. */
    public void update(List<String> paths) {
        mPaths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPaths != null ? mPaths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView instanceof ImageView) {
            image = (ImageView) convertView;
        } else {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        if (size <= 0) {
            size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
        }
        image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        String path = mPaths.get(position);
        if (ADD_TILE.equals(path)) {
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageResource(R.drawable.add_more_min);
        } else {
            ImageLoader.getInstance().displayImage(toUri(path), image);
        }
        return image;
    }

    /** A URI universal-image-loader can load: file paths become file:// URIs. */
    private static String toUri(String path) {
        return path.contains("://") ? path : "file://" + path;
    }
}
