/*
 * Applies a preset picked from a SettingSelector spinner. Each name and value in the chosen option
 * is written into the matching ECU scalar, sent through the controller, and its page is scheduled
 * for burning.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.controls.SettingSelector;
import com.elleren.ecu.SettingOption;
import com.elleren.channel.Scalar;

import java.util.Map;

final class PresetSelectListener implements AdapterView.OnItemSelectedListener {

	private final TuningFormBase form;

	private final SettingSelector presetField;

	PresetSelectListener(TuningFormBase form,
			SettingSelector f) {
		this.form = form;
		presetField = f;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View v,
			int position, long id) {
		// The first callback for this spinner only records it in initializedViews, so the
		// selection made during setup applies no preset.
		if (form.initializedViews.add(parent)) {
			return;
		}
		// The spinner position indexes getOptions() directly, so the spinner's items must follow
		// the order of the options.
		SettingOption choice = (SettingOption) presetField.getOptions().get(position);
        Map<String, Float> settings = choice.getSettings();
        for (Map.Entry<String, Float> entry : settings.entrySet()) {
        	String name = entry.getKey();
            Float value = entry.getValue();
            Scalar settingField = (Scalar) form.ecuDefinition.findVariable(name);
            // Names not found in the ECU definition are skipped. schedulePageBurn is called once
            // per matched setting, even when several settings share a page.
            if (settingField != null) {
            	settingField.setValueAt(0, value.floatValue());
                form.host.sendValue(settingField);
                form.host.schedulePageBurn(settingField.getPage());
            }
        }
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
}
