package com.quanotra.community.framework.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items behind one row of a {@link SwipeMenuListView}, with the adapter position of that
 * row. A {@link SwipeMenuCreator} fills it each time the row is swiped.
 */
public class SwipeMenu {

    private final int mPosition;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(int position) {
        mPosition = position;
    }

    /** The adapter position of the row this menu belongs to. */
    public int getPosition() {
        return mPosition;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
