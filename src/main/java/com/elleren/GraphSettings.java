/*
 * Builds the series editor from the series database and the stored division count. onCreate wires
 * the division spinner, then calls refreshSeriesList, which rebuilds the shared choice array and
 * every row from the database; the add listener calls it again after each insert.
 * seriesNameChoices, selectedNameIndex and ignoredSelectionCount are read by the listeners, so
 * refreshSeriesList must set them before any row is built.
 */
package com.elleren;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.activity.ElleRenFragmentActivityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The graph series editor: the number of divisions (stacked bands), and per division its series,
 * each with a spinner (remove, move to a division, or rename to a log channel) and a colour button.
 */
public class GraphSettings extends ElleRenFragmentActivityBase {
    GraphSeriesDatabase seriesDatabase;
    int divisionCount;
    /** Initial selection callbacks of freshly built series spinners, which change nothing. */
    int ignoredSelectionCount;
    /** The series spinners' entries: remove, the divisions (when more than one), the channel names. */
    String[] seriesNameChoices;
    /** Name given to a series added to a division: the first channel name. */
    int selectedNameIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_settings);
        seriesDatabase = new GraphSeriesDatabase(this);
        // Clamps a stored count of 0 or less to one division, so the loops below and the spinner
        // position stay valid.
        divisionCount = Math.max(AppSettings.getMaxDivision(), 1);
        Spinner divisions = (Spinner) findViewById(R.id.divisionSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.graph_division_counts,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        divisions.setAdapter(adapter);
        // Spinner position is the count minus one, capped at the last entry; a count of 2 selects
        // position 1.
        divisions.setSelection(Math.min(divisionCount, adapter.getCount()) - 1);
        divisions.setOnItemSelectedListener(new SettingsSelectListener(this));
        refreshSeriesList();
    }

    final void refreshSeriesList() {
        GraphSeries[] series = seriesDatabase.getSeries();
        List<String> choices = new ArrayList<String>();
        choices.add(getString(R.string.graph_series_remove));
        // With one division no move entries are added. With three, the choices start remove,
        // division 1, division 2, division 3, so selectedNameIndex becomes 4; with one division it
        // is 1.
        for (int d = 1; divisionCount > 1 && d <= divisionCount; d++) {
            choices.add(getString(R.string.graph_series_division, d));
        }
        selectedNameIndex = choices.size();
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
        // throw.
        List<String> names = new ArrayList<String>(Arrays.asList(GraphSeriesDatabase.getSeriesNames()));
        for (GraphSeries s : series) {
            // Appends stored names that are not channel names, so every series can still show its
            // own name in its spinner.
            if (!names.contains(s.name)) {
                names.add(s.name);
            }
        }
        choices.addAll(names);
        seriesNameChoices = choices.toArray(new String[choices.size()]);

        LinearLayout list = (LinearLayout) findViewById(R.id.seriesList);
        list.removeAllViews();
        // Reset before the rows are built; seriesRow counts one ignored callback per spinner it
        // creates.
        ignoredSelectionCount = 0;
        for (int d = 1; d <= divisionCount; d++) {
            LinearLayout header = new LinearLayout(this);
            TextView title = new TextView(this);
            title.setText(getString(R.string.graph_series_division, d));
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Skipped when there are no names, because selectedNameIndex would then point past the
            // end of the choices.
            if (!names.isEmpty()) {
                Button add = new Button(this);
                add.setText(R.string.graph_series_add);
                add.setOnClickListener(new AddSeriesClickListener(this, d));
                header.addView(add);
            }
            list.addView(header);
            for (GraphSeries s : series) {
                // Series beyond the last division are listed under it, so they can be moved back.
                if (s.division == d || (d == divisionCount && s.division > d)) {
                    list.addView(seriesRow(s));
                }
            }
        }
    }

    private LinearLayout seriesRow(GraphSeries s) {
        LinearLayout row = new LinearLayout(this);
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seriesNameChoices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The names come after the fixed entries, so lastIndexOf picks the name entry even when a
        // name matches a fixed label.
        spinner.setSelection(Arrays.asList(seriesNameChoices).lastIndexOf(s.name));
        spinner.setOnItemSelectedListener(new SeriesItemSelectListener(this, s.id));
        ignoredSelectionCount++;
        row.addView(spinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button colour = new Button(this);
        colour.setText(R.string.graph_series_colour);
        colour.setBackgroundColor(s.colour);
        // Weighted brightness with weights summing to 1000, so the threshold is an average of 128.
        // Pure red gives 255 × 299 = 76245, so it gets white text. Yellow gives 255 × 886 =
        // 225930, so it gets black text.
        boolean light = Color.red(s.colour) * 299 + Color.green(s.colour) * 587 + Color.blue(s.colour) * 114 > 128000;
        colour.setTextColor(light ? Color.BLACK : Color.WHITE);
        colour.setOnClickListener(new ColourPickClickListener(this, s.id));
        row.addView(colour);
        return row;
    }
}
