/*
 * Shows a titled list of component kinds to add: Gauge always, Indicator only when
 * DebugOverride.isActive() and Histogram only when DebugOverride.isEnabled().
 * ComponentTypeClickListener receives the tapped position and creates the component.
 */
package com.elleren.dashboard.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.DebugOverride;

import java.util.ArrayList;

public final class ComponentTypeDialog extends SherlockDialogFragment {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ArrayList list = new ArrayList();
        list.add("Gauge");
        if (DebugOverride.isActive()) {
            list.add("Indicator");
        }
        if (DebugOverride.isEnabled()) {
            list.add("Histogram");
        }
        // toArray with a CharSequence array of the right size yields the array type setItems
        // needs; the raw list holds only strings.
        final CharSequence[] buttonTitles = (CharSequence[]) list.toArray(new CharSequence[list.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("New component");
        builder.setItems(buttonTitles, new ComponentTypeClickListener(this));
        return builder.create();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on pause closes the chooser whenever the activity leaves the foreground.
        super.dismiss();
    }
}
