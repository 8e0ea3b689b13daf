package com.elleren.dashboard.pager;

import android.graphics.Bitmap;

/** One entry of the {@link BitmapPool}: a bitmap and the page currently drawing into it. */
final class BitmapSlot {

	private DashboardPage page;
	private Bitmap bitmap;

	BitmapSlot(DashboardPage page, Bitmap bitmap) {
		this.page = page;
		this.bitmap = bitmap;
	}

	DashboardPage getPage() {
		return page;
	}

	void setPage(DashboardPage page) {
		this.page = page;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
