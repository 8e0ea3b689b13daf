/*
 * Posted to the UI thread by the status page, it makes the list's adapter redraw every row from
 * current state.
 */
package com.elleren.fragment;

final class AdapterRefreshRunnable implements Runnable {
    final StatusPageFragment fragment;

    AdapterRefreshRunnable(StatusPageFragment statusPageFragment) {
        fragment = statusPageFragment;
    }

    @Override
    public final void run() {
        ((StatusRowAdapter) fragment.listView.getAdapter()).notifyDataSetChanged();
    }
}
