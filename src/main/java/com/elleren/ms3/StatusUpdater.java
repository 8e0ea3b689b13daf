/*
 * A Runnable that sets the activity's status TextView to the text captured when it was built.
 * SDCardTestActivity.setStatus posts it to the UI thread.
 */
package com.elleren.ms3;

final class StatusUpdater implements Runnable {

    final SDCardTestActivity activity;
    final String text;

    StatusUpdater(SDCardTestActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {

        activity.statusView.setText(this.text);
    }
}
