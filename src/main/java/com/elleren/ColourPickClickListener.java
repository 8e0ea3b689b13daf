package com.elleren;

import android.view.View;

import com.elleren.widget.ColourPickerDialog;

/**
 * Opens a colour picker for one series. seriesIndex is passed on as the row id to update.
 */
final class ColourPickClickListener implements View.OnClickListener {
    final GraphSettings settings;
    final int seriesIndex;

    ColourPickClickListener(GraphSettings graphSettings, int seriesIndex) {
        this.settings = graphSettings;
        this.seriesIndex = seriesIndex;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is built on the settings screen. The picked colour comes back through
        // ColourPickListener.
        ColourPickerDialog colourPickerDialog = new ColourPickerDialog(this.settings);
        colourPickerDialog.setColourChangeListener(new ColourPickListener(this));
        colourPickerDialog.show();
    }
}
