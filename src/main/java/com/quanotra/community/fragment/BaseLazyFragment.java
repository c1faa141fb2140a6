package com.quanotra.community.fragment;

import android.os.Bundle;

/**
 * 描述说明：用于实现懒加载的Fragment基类，网络请求在 {@link #onFirstUserVisible()}中开展
 */
public abstract class BaseLazyFragment extends BaseFragmet {

    private boolean isFirstResume = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checked after super so the hint already reflects the new state; the flag ensures the
        // first visibility triggers loading exactly once per instance.
        if (getUserVisibleHint() && isFirstResume && getActivity() != null) {
            isFirstResume = false;
            onFirstUserVisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager shows its first page before attaching it: that page loads once created.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * 每个{@link BaseLazyFragment}生命周期内有且仅有一次调用，因此可以在这里进行网络请求
     */
    protected abstract void onFirstUserVisible();

}
