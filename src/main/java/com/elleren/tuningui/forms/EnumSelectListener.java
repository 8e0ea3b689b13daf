/*
 * Selection listener for ChannelSelector spinners. The first callback for each spinner only adds
 * it to the form's shared initializedViews set and returns, so the selection reported during setup
 * is ignored; later callbacks only read the selected position.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.controls.ChannelSelector;

final class EnumSelectListener implements AdapterView.OnItemSelectedListener {

	private final TuningFormBase form;

	private final ChannelSelector enumField;

	EnumSelectListener(TuningFormBase form,
			ChannelSelector f) {
		this.form = form;
		enumField = f;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View v,
			int position, long id) {
		if (form.initializedViews.add(parent)) {
			return;
		}
		parent.getSelectedItemPosition();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
}
