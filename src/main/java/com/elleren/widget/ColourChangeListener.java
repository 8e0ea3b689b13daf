package com.elleren.widget;

/**
 * Receives the colour chosen in a ColourPickerDialog.
 */
public interface ColourChangeListener {
	void onColourChanged(int colour);
}
