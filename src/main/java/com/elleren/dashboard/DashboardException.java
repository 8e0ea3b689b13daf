/*
 * Checked exception built from either a wrapped cause or a message alone.
 */
package com.elleren.dashboard;

public final class DashboardException extends Exception {
	public DashboardException(Throwable throwable) {
		super(throwable);
	}

	public DashboardException(String message) {
		super(message);
	}
}
