package com.elleren.tuningui.forms;

import android.widget.SeekBar;
import android.widget.TextView;

import com.elleren.channel.Scalar;
import com.elleren.util.MathUtil;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final TuningFormBase form;

	private final Scalar field;

	private final TextView valueView;

	SeekBarListener(TuningFormBase form, Scalar f, TextView valueView) {
		this.form = form;
		field = f;
		this.valueView = valueView;
	}

	/**
	 * The value is sent only when the touch ends, so dragging updates the text without a stream of
	 * sends.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// update the float value and text
		float value = MathUtil.progressToValue(seekBar.getProgress(), field.getLowerLimit(),
				field.getUpperLimit());
		field.setValueAt(0, value);
		valueView.setText(field.formatValue());
		form.host.sendValue(field);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	/**
	 * While dragging, progress is mapped into the field's limits and shown, but not sent.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// update the float value and text
		float value = MathUtil.progressToValue(seekBar.getProgress(), field.getLowerLimit(),
				field.getUpperLimit());
		field.setValueAt(0, value);
		valueView.setText(field.formatValue());
	}
}
