/*
 * Customizes the text labels, icon and typeface that a pull-to-refresh loading indicator shows for
 * its pull, release, refreshing and last-updated states.
 */
package com.quanotra.community.framework.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setTextTypeface(Typeface typeface) ;
}
