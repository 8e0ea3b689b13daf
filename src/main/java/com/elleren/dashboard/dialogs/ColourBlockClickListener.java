package com.elleren.dashboard.dialogs;

import android.view.View;

import com.elleren.widget.ColourChangeListener;
import com.elleren.widget.ColourPickerDialog;

/**
 * Opens a colour picker for the page's background colour. The picked colour goes to the page and
 * the colour block at once.
 */
final class ColourBlockClickListener implements View.OnClickListener, ColourChangeListener {
    final BackgroundSettingsDialog owner;

    ColourBlockClickListener(final BackgroundSettingsDialog frag) {
        this.owner = frag;
    }

    @Override
    public final void onClick(final View v) {
        final ColourPickerDialog dialog = new ColourPickerDialog(this.owner.getActivity());
        dialog.setColourChangeListener(this);
        dialog.show();
    }

    @Override
    public final void onColourChanged(final int colour) {
        this.owner.backgroundModel.setBackgroundColour(colour);
        this.owner.colourBlock.setBackgroundColor(colour);
    }
}
