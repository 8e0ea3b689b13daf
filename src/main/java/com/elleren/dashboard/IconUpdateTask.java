/*
 * Runs on the UI thread, posted by StatusIconUpdater, and copies one EcuConnection status into the
 * action bar. It sets the connection icon and its animation, the connected or disconnected status,
 * the status text captured before posting, and the logging icon. It also invalidates the menu so
 * onPrepareOptionsMenu refreshes the connect and logging titles.
 */
package com.elleren.dashboard;

import android.view.animation.Animation;

import com.elleren.svg.SvgIconLoader;

final class IconUpdateTask implements Runnable {
	final StatusIconUpdater parent;
	final String statusText;

	IconUpdateTask(StatusIconUpdater parent, String statusText) {
		this.parent = parent;
		this.statusText = statusText;
	}

	@Override
	public final void run() {
		this.parent.iconView.setImageDrawable(this.parent.statusSource.getStatusIcon());

		Animation newAnimation = this.parent.statusSource.getStatusAnimation();
		Animation priorAnimation = this.parent.iconView.getAnimation();

		// An animation left over from an earlier state is stopped and removed when the new state
		// has none.
		if ((newAnimation == null) && (priorAnimation != null)) {
			priorAnimation.cancel();
			priorAnimation.reset();
			this.parent.iconView.clearAnimation();
		}

		// A new animation starts only when none is attached or the attached one has ended, so
		// repeated updates in the same state do not restart it.
		if ((newAnimation != null) && ((this.parent.iconView.getAnimation() == null)
				|| (this.parent.iconView.getAnimation().hasEnded()))) {
			this.parent.iconView.startAnimation(newAnimation);
		}

		if (this.parent.statusSource.isConnecting() || this.parent.statusSource.isOnline()) {
			this.parent.activity.setConnectedStatus();
		} else {
			this.parent.activity.setDisconnectedStatus();
		}

		this.parent.activity.setStatusText(this.statusText);

		this.parent.uiActivity.invalidateOptionsMenu();

		if (this.parent.statusSource.isLogging()) {
			this.parent.activity.loggingIcon.setImageDrawable(SvgIconLoader.loadIcon("datalogging_on.svg"));
		} else {
			this.parent.activity.loggingIcon.setImageDrawable(SvgIconLoader.loadIcon("datalogging_off.svg"));
		}
	}
}
