/*
 * Applies a choice from one series row's spinner to that series in the database: it deletes the
 * series, moves it to another division, or renames it.
 */
package com.elleren;

import android.view.View;
import android.widget.AdapterView;

final class SeriesItemSelectListener implements AdapterView.OnItemSelectedListener {
    final GraphSettings settings;
    final int seriesId;

    SeriesItemSelectListener(GraphSettings graphSettings, int seriesId) {
        this.settings = graphSettings;
        this.seriesId = seriesId;
    }

    // Position 0 deletes the series, the next positions pick a division, the rest pick a name.
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Each pending ignored selection absorbs one callback and makes no database change.
        if (this.settings.ignoredSelectionCount > 0) {
            --this.settings.ignoredSelectionCount;
        } else if (position == 0) {
            this.settings.seriesDatabase.deleteSeries(this.seriesId);
            this.settings.refreshSeriesList();
        } else if (position <= this.settings.divisionCount && this.settings.divisionCount > 1) {
            this.settings.seriesDatabase.updateSeriesDivision(this.seriesId, position);
            this.settings.refreshSeriesList();
        } else {
            // Unlike delete and move, a rename does not refresh the list. The position indexes
            // seriesNameChoices directly, so that array must match the spinner entries position
            // for position.
            this.settings.seriesDatabase.updateSeriesName(this.seriesId, this.settings.seriesNameChoices[position]);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
