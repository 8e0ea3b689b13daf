package com.elleren.activity;

/**
 * Closes the About screen when its delay has passed.
 */
final class SplashDismissTask implements Runnable {
    final AboutActivity activity;

    SplashDismissTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
