/*
 * Runnable that sets the given bitmap as the background of the fragment's stored container view;
 * DashboardFragment posts it so the view only changes on the UI thread.
 */
package com.elleren.dashboard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BackgroundUpdater implements Runnable {
    final DashboardFragment owner;
    final Bitmap bitmap;

    BackgroundUpdater(DashboardFragment owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        owner.layout.setBackgroundDrawable(new BitmapDrawable(owner.getActivity().getResources(), bitmap));
    }
}
