package com.elleren.widget.pagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Implemented by the adapter of a ViewPager tracked by DrawablePageIndicator: one Drawable per page.
 */
public interface DrawableAdapter {
	int getCount();

	Drawable getDrawable(int position, Context context);
}
