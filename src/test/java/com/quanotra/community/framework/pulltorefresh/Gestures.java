package com.quanotra.community.framework.pulltorefresh;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A finger on a pull-to-refresh list, for the tests: pull it down from the top and let go, scroll
 * it to its last row, or drag it; and what the rows show.
 */
public class Gestures {

    /** Lays the screen out, as a frame would. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Scrolls back to the top, pulls the list down by most of the screen and lets go. */
    public static void pullDown(PullToRefreshBase<?> view) {
        frame();
        if (view.getRefreshableView() instanceof ListView) {
            ListView list = (ListView) view.getRefreshableView();
            for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
                drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
        }
        drag(view, view.getWidth() / 2f, 20, view.getWidth() / 2f, 20 + 3 * view.getResources().getDisplayMetrics().heightPixels / 4);
        frame();
    }

    /** Shows the last row and swipes up a little from it, as a finger scrolling to the end does. */
    public static void scrollToEnd(PullToRefreshListView view) {
        frame();
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        frame();
        float from = Math.min(list.getHeight(), list.getChildAt(list.getChildCount() - 1).getBottom()) - 10;
        drag(list, list.getWidth() / 2f, from, list.getWidth() / 2f, from / 2);
        // Until a fling the swipe may start has come to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A finger put on view at (fromX, fromY), moved in steps to (toX, toY) and lifted. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The texts of the views with this id under view, in order. */
    public static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
