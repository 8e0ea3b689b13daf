/*
 * Inventory callback for iabHelper: it returns at once when result.b() is true, otherwise it sets
 * DebugOverride's forced flag from inventory.a("msdroidpro_product1"), which hides the pro menu
 * item.
 */
package com.elleren.dashboard;

import com.elleren.DebugOverride;

final class InventoryListener implements com.b.a.a.a.j {
	final DashboardActivity activity;

	InventoryListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(com.b.a.a.a.k result, com.b.a.a.a.l inventory) {
		if (result.b()) {
			return;
		}

		DebugOverride.setForced(inventory.a("msdroidpro_product1"));
	}
}
