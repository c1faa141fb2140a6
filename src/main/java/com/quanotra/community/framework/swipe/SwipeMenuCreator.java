/*
 * Callback contract for filling a SwipeMenu passed in by its caller.
 */
package com.quanotra.community.framework.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
