/*
 * Binder returned by CommService.onBind, so clients bound in the same process get the service
 * object.
 */
package com.elleren.comms.service;

import android.os.Binder;

public final class CommServiceBinder extends Binder {
	final CommService service;
	
	public CommServiceBinder(CommService service) {
		super();
		this.service = service;
	}
	
	public final CommService getService() {
		return service;
	}
}
