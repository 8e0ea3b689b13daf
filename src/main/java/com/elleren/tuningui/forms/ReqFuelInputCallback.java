package com.elleren.tuningui.forms;

import com.elleren.tuningui.dialogs.ValueSelectedListener;

final class ReqFuelInputCallback implements ValueSelectedListener {

	private final ReqFuelClickListener owner;

	ReqFuelInputCallback(ReqFuelClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onValueSelected(double value) {
		owner.form.requiredFuel = value;
		owner.form.fuelInput.setText(String.valueOf(value));
		owner.form.recalculateFuel();
	}
}
