/*
 * Handles a click on a field row. If the row's value TextView is enabled, it stores that view and
 * its Channel tag on the form, then opens the controller's value editor with the row's label and
 * current text; applyValue later writes the edit back through that pair.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.channel.Channel;

/**
 * Listen for click on TextView's that show field values.
 */
final class FieldClickListener implements View.OnClickListener {

	private final TuningFormBase form;

	FieldClickListener(TuningFormBase form) {
		this.form = form;
	}

	@Override
	public final void onClick(View view) {
		final TextView valueView = (TextView) view
				.findViewById(R.id.tuning_ui_field);
		if (valueView.isEnabled()) {
			TextView label = (TextView) view.findViewById(R.id.tuning_ui_label);
			form.field = (Channel) valueView.getTag();
			form.valueView = valueView;
			form.host.showValueEditor(form, label.getText()
					.toString(), valueView.getText().toString());
		}
	}

}
