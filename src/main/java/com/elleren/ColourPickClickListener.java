/*
 * On each click, creates a new colour picker dialog for the settings screen and shows it. The
 * listener it attaches keeps a reference to this object, so the colour chosen later is applied to
 * this object's seriesId.
 */
package com.elleren;

import android.view.View;

import com.elleren.widget.ColourPickerDialog;

/**
 * Opens a colour picker for one series, given by its row id.
 */
final class ColourPickClickListener implements View.OnClickListener {
    final GraphSettings settings;
    final int seriesId;

    ColourPickClickListener(GraphSettings graphSettings, int seriesId) {
        this.settings = graphSettings;
        this.seriesId = seriesId;
    }

    @Override
    public final void onClick(View view) {
        ColourPickerDialog colourPickerDialog = new ColourPickerDialog(this.settings);
        // The callback reads settings and seriesId through this object, so each dialog updates
        // only its own series.
        colourPickerDialog.setColourChangeListener(new ColourPickListener(this));
        colourPickerDialog.show();
    }
}
