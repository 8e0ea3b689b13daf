package com.elleren.dashboard.controller;

/**
 * Told by the {@link DashboardController} when the dashboard enters and leaves edit mode.
 */
public interface DashboardEditListener {

	void onEditModeEntered();

	void onEditModeExited();
}
