package com.quanotra.community.framework.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.quanotra.community.framework.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical LinearLayout holding a loading header and a refreshable view. When the refreshable
 * view is scrolled to its top, pulling down reveals the header; letting go once the whole header
 * shows calls {@link OnRefreshListener#onRefresh}, and the header stays until
 * {@link #onRefreshComplete()}.
 *
 * @param <T> the type of the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when the user pulls the view far enough and lets go. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told when scrolling stops with the last row of the list in view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    /** A pull moves the header by this fraction of the finger's travel. */
    private static final float FRICTION = 2.0f;
    private static final int ANIMATION_MILLIS = 250;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private State mState = State.RESET;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addHeaderLayout(mHeaderLayout);
    }

    /** Creates the view that scrolls and refreshes; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is at its top, so that a downward drag means a pull. */
    protected abstract boolean isReadyForPull();

    /** Places the header; by default as this layout's first child, above the refreshable view. */
    protected void addHeaderLayout(View header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The header's texts and drawable. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh: the header slides away and pulling is possible again. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            setState(State.RESET);
            animateHeaderTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty area): keep the gesture
                // if it may turn into a pull.
                return mState != State.REFRESHING && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    pullTo(ev.getY() - mInitialY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRelease();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Starts a pull when the finger has moved down past the touch slop, mostly vertically. */
    private void checkStartDrag(MotionEvent ev) {
        if (mIsBeingDragged || mState == State.REFRESHING || !isReadyForPull()) {
            return;
        }
        float dy = ev.getY() - mInitialY;
        float dx = Math.abs(ev.getX() - mInitialX);
        if (dy > mTouchSlop && dy > dx) {
            mIsBeingDragged = true;
            mInitialY += mTouchSlop;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

    private void pullTo(float distance) {
        int height = Math.max(0, Math.round(distance / FRICTION));
        mHeaderLayout.setVisibleHeight(height);
        setState(height >= mHeaderLayout.getContentHeight() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void onRelease() {
        if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
            setState(State.REFRESHING);
            // The listener may change the header's texts (e.g. the last-updated line): size the
            // header after it has run.
            mOnRefreshListener.onRefresh(this);
            if (mState == State.REFRESHING) {
                animateHeaderTo(mHeaderLayout.getContentHeight());
            }
        } else {
            setState(State.RESET);
            animateHeaderTo(0);
        }
    }

    private void setState(State state) {
        if (state == mState) {
            return;
        }
        mState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                mHeaderLayout.showRelease();
                break;
            case REFRESHING:
                mHeaderLayout.showRefreshing();
                break;
            default:
                mHeaderLayout.showPull();
                break;
        }
    }

    private void animateHeaderTo(int height) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeaderLayout.getVisibleHeight(), height);
        mAnimator.setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderLayout.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
