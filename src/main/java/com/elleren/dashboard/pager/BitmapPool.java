package com.elleren.dashboard.pager;

import android.graphics.Bitmap;
import android.util.Log;

/** 
 * Handles the creation, reuse and recycling of bitmaps.
 */
public class BitmapPool {

	private static final String TAG = BitmapPool.class.getName();
	
	/** The bitmaps managed by the pool. */
	static BitmapSlot [] slots = new BitmapSlot[2];
	
	/**
	 * Returns a bitmap for the page. It prefers one the page already holds at the same size, then
	 * one held by a page more than one index away, then an empty slot.
	 */
	public static Bitmap obtainBitmap(DashboardPage page, int width, int height) {
		
		// Check for an assignment duplicate
		for (int s = 0; s < slots.length; ++s) {
			BitmapSlot slot = slots[s];
			if ( slot != null && slot.getPage() == page && width == slot.getBitmap().getWidth() && height == slot.getBitmap().getHeight()) {
				Log.d(TAG, "Returning current assingment at index " + s);
				return slot.getBitmap();
			}
		}


		// Find an index to recycle
		int recycleIndex = 0;
		BitmapSlot purgeSlot = null;
		for (int s = 0; s < slots.length; ++s) {
			BitmapSlot slot = slots[s];
			// Pages next to the requested one keep their bitmaps. For example, a request for page
			// 3 may take page 0's or page 5's slot, but never page 2's or page 4's.
			if ( slot != null && Math.abs(slot.getPage().getIndex() - page.getIndex()) > 1 ) {
				purgeSlot = slot;
				recycleIndex = s;
				break;
			}
		}
		
		// If we found a slot to recycle
		if (purgeSlot != null) {
			Log.d(TAG, "Recycling for index " + recycleIndex);
			// The previous owner is told first, so it drops its reference before the bitmap is
			// redrawn for the new page.
			purgeSlot.getPage().releasePoolBitmap();
			purgeSlot.setPage(page);
			if ( purgeSlot.getBitmap().getWidth() != width || purgeSlot.getBitmap().getHeight() != height) {
				Log.d(TAG, String.format("Dimensions have changed to %d x %d for index %d", width, height, recycleIndex));
				// Only a size change forces a new allocation; a same-size bitmap is reused as it
				// is.
				purgeSlot.getBitmap().recycle();
				purgeSlot.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			}
			return purgeSlot.getBitmap();
		} else {
		
			// Create a new bitmap
			int index = 0;
			for (int s = 0; s < slots.length; ++s) {
				index = s;
				if ( slots[s] == null) {
					break;
				}
			}
			
			Log.d(TAG, "Creating index " + index);
			// With every slot held by a neighbour, the last one is taken: its page is told and its
			// bitmap freed, as when a slot is recycled.
			if ( slots[index] != null) {
				slots[index].getPage().releasePoolBitmap();
				slots[index].getBitmap().recycle();
			}
			Bitmap bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			slots[index] = new BitmapSlot(page, bitmap);
			
			return bitmap;
		}
	}

	/** Purge all bitmaps associated with this page. */
	static void releaseBitmaps(DashboardPage page) {
		
		for (int s = 0; s < slots.length; ++s) {
			BitmapSlot slot = slots[s];
			if ( slot != null && slot.getPage() == page) {
				Log.d(TAG, "Destroying index " + s);
				slot.getBitmap().recycle();
				slot.setBitmap(null);
				slot.setPage(null);
				slots[s] = null;
			}
		}
	}
}
