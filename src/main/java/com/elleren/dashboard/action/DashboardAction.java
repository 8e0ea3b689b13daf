/*
 * Defines the actions a dashboard button can trigger. Each constant carries a display label and
 * passes its work to the shared dispatcher singleton; the tune-loading action also passes the file
 * path from the button's model.
 */
package com.elleren.dashboard.action;

import com.elleren.dashboard.persistence.ButtonComponentModel;

public enum DashboardAction {
	LOGGING_START("Start logging") {
		@Override
		public final void execute(final ButtonComponentModel model) {
			// Start logging
			DashboardActionDispatcher.INSTANCE.loggingStart();
		}
	},
	LOGGING_STOP("Stop logging") {
		@Override
		public final void execute(final ButtonComponentModel model) {
			// Stop logging
			DashboardActionDispatcher.INSTANCE.loggingStop();

		}
	},
	TUNE_LOAD("Load tune") {
		@Override
		public final void execute(final ButtonComponentModel model) {
			// Load the tune from the button's file
			DashboardActionDispatcher.INSTANCE.loadTune(model.getFilePath());

		}
	};

	private String mDescription;

	DashboardAction(String description) {
		mDescription = description;
	}

	/**
	 * Return the description
	 */
	@Override
	public String toString() {
		return mDescription;
	}

	/**
	 * Each constant overrides this. Only TUNE_LOAD reads the model, so the logging actions work
	 * even without a file path.
	 */
	public abstract void execute(final ButtonComponentModel model);
}
