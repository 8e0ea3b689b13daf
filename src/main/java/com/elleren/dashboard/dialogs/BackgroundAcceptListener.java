/*
 * Commits the background dialog's choices when accept is tapped. The tile file, light values, grid
 * interval and background type go into the selected page, then the host rebuilds its pages and the
 * dialog closes.
 */
package com.elleren.dashboard.dialogs;

import android.view.View;

import com.elleren.dashboard.DashboardHost;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.dashboard.widget.GridIntervalLimits;

final class BackgroundAcceptListener implements View.OnClickListener {
    final BackgroundSettingsDialog owner;

    BackgroundAcceptListener(final BackgroundSettingsDialog frag) {
        this.owner = frag;
    }

    public final void onClick(final View v) {
        this.owner.backgroundModel.setBackgroundResource(this.owner.tileFiles[this.owner.tileSpinner.getSelectedItemPosition()]);
        this.owner.backgroundModel.getEditor().setLightSpot(this.owner.lightSpot);
        this.owner.backgroundModel.getEditor().setLightGradient(this.owner.lightGradient);
        // Spinner position p stands for interval p + MIN_INTERVAL, matching how the dialog built
        // the list.
        this.owner.backgroundModel.setGridInterval(this.owner.gridIntervalSpinner.getSelectedItemPosition() + GridIntervalLimits.MIN_INTERVAL);
        // This relies on the type spinner's entries being in BackgroundType's declaration order.
        this.owner.backgroundModel.setBackgroundType(BackgroundType.values()[this.owner.backgroundTypeSpinner.getSelectedItemPosition()]);
        ((DashboardHost) this.owner.getActivity()).rebuildPages();
        this.owner.dismiss();
    }
}
