/*
 * Declares two setters for a view's empty-state view, one public and one internal.
 */
package com.quanotra.community.framework.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View newEmptyView);
	
	public void setEmptyViewInternal(View newEmptyView);
	
}
