package com.elleren.dashboard.pager;

/**
 * Redraws the pager at the capped frame rate until its thread is interrupted. The cap is read on
 * every frame, so a changed preference applies at once.
 */
final class FrameRateRegulator implements Runnable {

	private final PagerView view;

	FrameRateRegulator(PagerView view) {
		this.view = view;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			int cap = view.frameRateCap.get();
			if (cap <= 0) {
				return;
			}
			view.postInvalidate();
			try {
				Thread.sleep(1000 / cap);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
