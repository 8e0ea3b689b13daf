/*
 * Turns a tap in the new-component list into a default component of the chosen kind. The component
 * is handed to the hosting activity through DashboardHost.addWidget.
 */
package com.elleren.dashboard.dialogs;

import android.content.DialogInterface;

import com.elleren.dashboard.DashboardHost;
import com.elleren.dashboard.component.ButtonComponent;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.component.GaugeComponent;
import com.elleren.dashboard.component.HistogramComponent;
import com.elleren.dashboard.component.IndicatorComponent;

final class ComponentTypeClickListener implements DialogInterface.OnClickListener {
    final ComponentTypeDialog owner;

    ComponentTypeClickListener(final ComponentTypeDialog comp) {
        this.owner = comp;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ComponentBase component = null;
        // which is the position in the dialog's list. An index with no case leaves component null,
        // and that null is still passed to addWidget.
        switch (which) {
            // Position 0 is always Gauge, because ComponentTypeDialog adds Gauge first without any
            // condition.
            case 0:
                component = GaugeComponent.createDefault();
                break;
            case 1:
                component = IndicatorComponent.createDefault();
                break;
            case 2:
                component = HistogramComponent.createDefault();
                break;
            case 3:
                component = ButtonComponent.createDefault();
                break;
        }
        // owner.getActivity() must be a DashboardHost, otherwise the cast throws.
        final DashboardHost host = (DashboardHost) owner.getActivity();
        // An item tap in an AlertDialog list closes the dialog by itself, so nothing here
        // dismisses it.
        host.addWidget(component);
    }
}
