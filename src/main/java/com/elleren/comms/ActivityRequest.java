package com.elleren.comms;

import android.content.Intent;

/**
 * An activity a link needs started before it can connect, with its request code.
 */
public final class ActivityRequest {
	private final Intent intent;
	private final int requestCode;

	public ActivityRequest(Intent intent, int requestCode) {
		this.intent = intent;
		this.requestCode = requestCode;
	}

	public final Intent getIntent() {
		return intent;
	}

	public final int getRequestCode() {
		return requestCode;
	}
}
