/*
 * Applies a design picked in the widget settings spinner: the widget gets the chosen asset file
 * name, and the channel rows are rebuilt for it.
 */
package com.elleren.dashboard.dialogs;

import android.view.View;
import android.widget.AdapterView;

final class DesignSelectedListener implements AdapterView.OnItemSelectedListener {
    final WidgetSettingsFragment owner;

    DesignSelectedListener(final WidgetSettingsFragment frag) {
        this.owner = frag;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // The first call comes from the initial selection and is ignored
        if (!this.owner.selectionLocked) {
            // The position indexes designFiles, the same array DesignSpinnerAdapter draws its rows
            // from.
            this.owner.widget.setResource(this.owner.designFiles[position]);
            // Runs after setResource because the row count is read from the widget's definition
            // count at rebuild time.
            this.owner.refreshChannels();
        }
        this.owner.selectionLocked = false;
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
