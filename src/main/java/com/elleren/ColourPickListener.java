/*
 * Takes the colour picked in the dialog, writes it to the series whose id the parent click
 * listener holds, and then refreshes the series list so the new colour appears.
 */
package com.elleren;

import com.elleren.widget.ColourChangeListener;

final class ColourPickListener implements ColourChangeListener {
    final ColourPickClickListener parent;

    ColourPickListener(ColourPickClickListener colourPickClickListener) {
        this.parent = colourPickClickListener;
    }

    @Override
    public final void onColourChanged(int colour) {
        this.parent.settings.seriesDatabase.updateSeriesColour(this.parent.seriesId, colour);
        this.parent.settings.refreshSeriesList();
    }
}
