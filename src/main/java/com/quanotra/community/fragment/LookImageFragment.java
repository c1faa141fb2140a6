/*
 * Shows one image, given by URL when the fragment is built, in a zoomable view with a spinner
 * while it loads. newInstance stores the URL in the arguments bundle, onCreate reads it back, and
 * onCreateView binds the image view and spinner. onActivityCreated then starts the load through
 * the shared ImageLoader, and the listener shows or hides the spinner and shows a toast on
 * failure. The load needs both the URL and the views, so it can only start after those earlier
 * steps.
 */
package com.quanotra.community.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quanotra.community.R;
import com.quanotra.community.framework.view.ZoomImageView;

public class LookImageFragment extends BaseFragmet{

    private String mImageUrl;

    private ZoomImageView iv_image;
    private ProgressBar pb_loading;


    /**
     * The URL travels in the arguments bundle rather than a plain field, so it is still there when
     * the system recreates the fragment and calls onCreate again.
     */
    public static LookImageFragment newInstance(String url) {
        LookImageFragment fragment = new LookImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the fragment was made without arguments, mImageUrl stays null and that null is what
        // onActivityCreated passes to displayImage.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_look_image, container, false);

            iv_image = v.findViewById(R.id.iv_image);
            pb_loading = v.findViewById(R.id.pb_loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageLoader.getInstance().displayImage(mImageUrl, iv_image, new SimpleImageLoadingListener() {


            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // The spinner is hidden here and in onLoadingFailed, so it goes away whether a
                // finished load succeeded or failed.
                pb_loading.setVisibility(View.GONE);
            }



            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb_loading.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                String message = null;
                // Each failure type gets its own toast text; a type with no case leaves message
                // null when it reaches showShortToast.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                showShortToast(message);
                pb_loading.setVisibility(View.GONE);

            }
        });
    }
}
