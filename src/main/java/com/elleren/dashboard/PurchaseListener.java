/*
 * Purchase callback for onUpgrade: when result.b() is false and the purchase is
 * msdroidpro_product1, it starts a fresh inventory query whose InventoryListener updates the
 * forced flag.
 */
package com.elleren.dashboard;

final class PurchaseListener implements com.b.a.a.a.h {
	final DashboardActivity activity;

	PurchaseListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(com.b.a.a.a.k result, com.b.a.a.a.m purchase) {
		if (result.b()) {
			return;
		}

		if (purchase.a().equals("msdroidpro_product1")) {
			this.activity.iabHelper.a(this.activity.inventoryListener);
		}
	}
}
