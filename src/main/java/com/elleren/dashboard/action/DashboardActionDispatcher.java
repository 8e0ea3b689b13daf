/*
 * Singleton that carries out dashboard actions: logging requests go to the comm service singleton,
 * and tune loads go to the current project's tune manager under the name "main".
 */
package com.elleren.dashboard.action;

import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;

public enum DashboardActionDispatcher {
	INSTANCE;

	protected final void loggingStop() {
		// Tell commservice to stop logging
		CommService.getInstance().stopLogging();
	}

	protected final void loggingStart() {
		// Tell commservice to start logging
		CommService.getInstance().startLogging();
	}

	protected final void loadTune(final String fileName) {
		ElleRenApplication.getCurrentProject().getTuneManager().loadTune(fileName, "main");
	}
}
