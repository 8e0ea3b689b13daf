package com.elleren;

import android.graphics.Color;
import android.view.View;

final class AddSeriesClickListener implements View.OnClickListener {
    final GraphSettings settings;
    final int division;

    AddSeriesClickListener(GraphSettings graphSettings, int division) {
        this.settings = graphSettings;
        this.division = division;
    }

    @Override
    public final void onClick(View view) {
        // Inserts a new row and leaves existing rows unchanged. The new row goes into this
        // division, and the name comes from selectedNameIndex.
        this.settings.seriesDatabase.addSeries(this.settings.seriesNameChoices[this.settings.selectedNameIndex], Color.RED, this.division);
        this.settings.refreshSeriesList();
    }
}
