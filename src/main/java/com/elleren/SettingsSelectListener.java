/*
 * Converts the division-count spinner position to a count of position + 1, so position 0 means one
 * division. When the count changes, it stores the count in the settings screen and in the app
 * settings, then refreshes the series list.
 */
package com.elleren;

import android.view.View;
import android.widget.AdapterView;

final class SettingsSelectListener implements AdapterView.OnItemSelectedListener {
    final GraphSettings settings;

    SettingsSelectListener(GraphSettings graphSettings) {
        this.settings = graphSettings;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selecting the count that is already set does nothing and skips the refresh.
        if (this.settings.divisionCount != position + 1) {
            this.settings.divisionCount = position + 1;
            AppSettings.setGraphDivisionCount(this.settings.divisionCount);
            this.settings.refreshSeriesList();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
