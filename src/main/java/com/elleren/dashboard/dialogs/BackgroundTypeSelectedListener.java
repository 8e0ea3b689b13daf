package com.elleren.dashboard.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the tile or the colour choice to match the background type picked.
 */
final class BackgroundTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final BackgroundSettingsDialog owner;

    BackgroundTypeSelectedListener(final BackgroundSettingsDialog frag) {
        this.owner = frag;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        this.owner.updateTileVisibility();
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
