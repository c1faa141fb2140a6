/*
 * Adapter for the images of one folder that lets the user tick images on and off, collecting their
 * full paths in a static list. Each bind resets the recycled cell to placeholder and unselected
 * state, loads the image from folder path plus file name, then reapplies the selected look if that
 * path is already listed; a click toggles list membership and the look together.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.quanotra.community.R;
import com.quanotra.community.adapter.CommonAdapter;
import com.quanotra.community.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

class MyAdapter extends CommonAdapter<String> {
    /**
     * 用户选择的图片，存储为图片的完整路径
     */
    public static List<String> mSelectedImage = new LinkedList<String>();
    /**
     * 文件夹路径
     */
    private String mDirPath;

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
                     String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
    }

    @Override
    public void convert(ViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.icon_noimage);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select, R.drawable.but_off);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);
        // Clearing the filter matters because cells are reused: a recycled cell may still be
        // darkened from an earlier selected image.
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    // Paths are built as mDirPath + "/" + item, e.g. folder /sdcard/DCIM and item
                    // a.jpg give /sdcard/DCIM/a.jpg, and must be built the same way everywhere for
                    // contains and remove to match.
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.but_off);
                    mImageView.setColorFilter(null);
                } else // 未选择该图片
                {
                    // The static list outlives any one adapter, so selections from several folders
                    // accumulate in it; the toggle keeps each path in it at most once.
                    mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.but_on);
                    // #77000000 is black at alpha 0x77, about 47% opacity, laid over the image to
                    // darken it.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
            }
        });
        //已经选择过的图片，显示出选择过的效果
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            // Runs after the reset above, so only cells whose full path is listed end up darkened
            // and ticked.
            mSelect.setImageResource(R.drawable.but_on);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
