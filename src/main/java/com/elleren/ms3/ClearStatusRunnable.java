package com.elleren.ms3;

/**
 * Posted to the UI thread to clear the status text and show the entries read so far.
 */
final class ClearStatusRunnable implements Runnable {

    final SDCardTestActivity activity;

    ClearStatusRunnable(SDCardTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.statusView.setText("");
        activity.directoryAdapter.notifyDataSetChanged();
    }
}
