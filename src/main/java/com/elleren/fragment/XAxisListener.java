/*
 * Handles picks on the scatter plot's X axis spinner. The chosen channel name is saved under the X
 * axis preference, which onCreateView reads to preselect it next time, and then the plot is
 * redrawn with the new axes. Clearing the selection does nothing.
 */
package com.elleren.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;

final class XAxisListener implements AdapterView.OnItemSelectedListener {
    final ScatterPlotFragment fragment;

    XAxisListener(ScatterPlotFragment graphFragment) {
        fragment = graphFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppSettings.putString(R.string.prefkey_scatter_plot_x_axis, fragment.xAxisSpinner.getSelectedItem().toString());
        fragment.refreshPlot();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
