/*
 * Handles the accept tap of the widget settings dialog by copying its edited channel list into the
 * widget, applying the widget to its model and closing the dialog.
 */
package com.elleren.dashboard.dialogs;

import android.view.View;

final class AcceptClickListener implements View.OnClickListener {
    final WidgetSettingsFragment owner;

    AcceptClickListener(final WidgetSettingsFragment frag) {
        this.owner = frag;
    }

    @Override
    public final void onClick(final View v) {
        this.owner.widget.setDefinitions(this.owner.channels);
        this.owner.widget.applyToModel();
        this.owner.dismiss();
    }
}
