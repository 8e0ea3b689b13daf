package com.elleren;

import android.view.View;

final class ResetColourClickListener implements View.OnClickListener {
    final GraphSettings settings;
    final int seriesIndex;

    ResetColourClickListener(GraphSettings graphSettings, int seriesIndex) {
        this.settings = graphSettings;
        this.seriesIndex = seriesIndex;
    }

    @Override
    public final void onClick(View view) {
        // Inserts a new row and leaves existing rows unchanged. seriesIndex is stored as its
        // division, and the name comes from selectedNameIndex.
        this.settings.seriesDatabase.addSeries(this.settings.seriesNameChoices[this.settings.selectedNameIndex], -65536, this.seriesIndex);
        this.settings.refreshSeriesList();
    }
}
