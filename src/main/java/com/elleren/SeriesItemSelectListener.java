package com.elleren;

import android.view.View;
import android.widget.AdapterView;

final class SeriesItemSelectListener implements AdapterView.OnItemSelectedListener {
    final GraphSettings settings;
    final int seriesIndex;

    SeriesItemSelectListener(GraphSettings graphSettings, int seriesIndex) {
        this.settings = graphSettings;
        this.seriesIndex = seriesIndex;
    }

    // Position 0 deletes the series, the next positions pick a division, the rest pick a name.
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // While the count is positive, each callback uses up one count and changes nothing.
        if (this.settings.ignoredSelectionCount > 0) {
            --this.settings.ignoredSelectionCount;
        } else if (position == 0) {
            this.settings.seriesDatabase.deleteSeries(this.seriesIndex);
            this.settings.refreshSeriesList();
        } else if (position <= this.settings.divisionCount && this.settings.divisionCount > 1) {
            this.settings.seriesDatabase.updateSeriesDivision2(this.seriesIndex, position);
            this.settings.refreshSeriesList();
        } else {
            // seriesNameChoices is indexed by raw spinner position, so it must line up with every
            // spinner entry, including the leading ones. No list refresh follows a rename.
            this.settings.seriesDatabase.updateSeriesName2(this.seriesIndex, this.settings.seriesNameChoices[position]);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
