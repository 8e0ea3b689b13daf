/*
 * Edits the background of the page the host currently selects. onCreate lists the tile file names
 * in the svg_tiles asset folder and fetches the page, and onCreateView seeds the type, tile, grid
 * interval and light controls from that page. The light seek bars only update the lightSpot and
 * lightGradient fields. Nothing is written to the page until BackgroundAcceptListener reads these
 * fields and the spinners. TileSpinnerAdapter and BackgroundAcceptListener read the
 * package-visible fields directly.
 */
package com.elleren.dashboard.dialogs;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardHost;
import com.elleren.dashboard.controller.DashboardPage;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.dashboard.widget.GridIntervalLimits;

import java.io.IOException;

public final class BackgroundSettingsDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Page being edited, fetched from the host in onCreate and read again on accept.
     */
    DashboardPage backgroundModel;
    Spinner backgroundTypeSpinner;
    Spinner tileSpinner;
    Spinner gridIntervalSpinner;
    /**
     * Names relative to svg_tiles. A tile spinner position indexes this array both in
     * TileSpinnerAdapter and on accept.
     */
    String[] tileFiles;
    AssetManager assets;
    /**
     * Pending light values are copied from the page's editor when the view is built and from the
     * seek bars afterwards. They are written back to the page only on accept.
     */
    int lightGradient;
    int lightSpot;
    /**
     * Swatch filled with the page's current background colour.
     */
    View colourBlock;
    private View colourContainer;
    private Button acceptButton;
    private SeekBar lightSpotSeekBar;
    private SeekBar lightGradientSeekBar;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's asset manager is kept so TileSpinnerAdapter can open the tile files
        // later.
        this.assets = ElleRenApplication.getInstance().getAssets();
        try {
            // list returns bare names, so TileSpinnerAdapter adds the svg_tiles/ prefix again when
            // opening a tile.
            this.tileFiles = this.assets.list("svg_tiles");
        } catch (final IOException e) {
            // On failure only the message is logged, and tileFiles is not assigned here.
            Log.e("tag", e.getMessage());
        }
        // The cast assumes the hosting activity implements DashboardHost.
        this.backgroundModel = ((DashboardHost) this.getActivity()).getSelectedPage();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dash_background_settings_fragment_layout, container, false);
        this.backgroundTypeSpinner = (Spinner) view.findViewById(R.id.background_type_spinner);
        final ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.dashboardBackgroundTypes, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.backgroundTypeSpinner.setAdapter(spinnerArrayAdapter);
        // Selecting by ordinal needs the dashboardBackgroundTypes array to list the types in enum
        // order.
        this.backgroundTypeSpinner.setSelection(this.backgroundModel.getBackgroundType().ordinal());
        this.backgroundTypeSpinner.setOnItemSelectedListener(new BackgroundTypeSelectedListener(this));
        this.colourContainer = view.findViewById(R.id.background_colour_container);
        this.colourBlock = view.findViewById(R.id.background_colour_block);
        this.colourBlock.setBackgroundColor(this.backgroundModel.getBackgroundColour());
        this.colourBlock.setOnClickListener(new ColourBlockClickListener(this));
        this.tileSpinner = (Spinner) view.findViewById(R.id.tile_select_spinner);
        this.tileSpinner.setAdapter(new TileSpinnerAdapter(this));
        // One entry per interval from MIN_INTERVAL to MAX_INTERVAL inclusive, so position =
        // interval - MIN_INTERVAL. With a minimum of 2 and a maximum of 6, the array would be "2"
        // to "6" at positions 0 to 4.
        final String[] list = new String[GridIntervalLimits.MAX_INTERVAL - GridIntervalLimits.MIN_INTERVAL + 1];
        for (int i = GridIntervalLimits.MIN_INTERVAL; i <= GridIntervalLimits.MAX_INTERVAL; ++i) {
            list[i - GridIntervalLimits.MIN_INTERVAL] = String.valueOf(i);
        }
        this.gridIntervalSpinner = (Spinner) view.findViewById(R.id.grid_interval_spinner);
        final ArrayAdapter<String> gridSpinnerAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, list);
        this.gridIntervalSpinner.setAdapter(gridSpinnerAdapter);
        // A stored scale outside the offered range has no spinner entry, so the spinner falls back
        // to DEFAULT_INTERVAL.
        if (this.backgroundModel.getScale() >= GridIntervalLimits.MIN_INTERVAL
                && this.backgroundModel.getScale() <= GridIntervalLimits.MAX_INTERVAL) {
            this.gridIntervalSpinner.setSelection(this.backgroundModel.getScale() - GridIntervalLimits.MIN_INTERVAL);
        } else {
            this.gridIntervalSpinner.setSelection(GridIntervalLimits.DEFAULT_INTERVAL - GridIntervalLimits.MIN_INTERVAL);
        }
        this.lightSpot = this.backgroundModel.getEditor().getLightSpot();
        this.lightSpotSeekBar = (SeekBar) view.findViewById(R.id.seekbar_light_spot);
        // The listener is attached before setProgress. setProgress clamps to the bar's range, and
        // any callback it fires stores that clamped value back into the field.
        this.lightSpotSeekBar.setOnSeekBarChangeListener(this);
        this.lightSpotSeekBar.setProgress(this.lightSpot);
        this.lightGradient = this.backgroundModel.getEditor().getLightGradient();
        this.lightGradientSeekBar = (SeekBar) view.findViewById(R.id.seekbar_light_gradient);
        this.lightGradientSeekBar.setOnSeekBarChangeListener(this);
        this.lightGradientSeekBar.setProgress(this.lightGradient);
        this.acceptButton = (Button) view.findViewById(R.id.button_accept);
        this.acceptButton.setOnClickListener(new BackgroundAcceptListener(this));
        // Run once here so that visibility matches the initial type before any selection event
        // arrives.
        this.updateTileVisibility();
        return view;
    }

    /**
     * The tile spinner shows only for TILE_PATTERN, and the colour container shows for every other
     * type.
     */
    final void updateTileVisibility() {
        this.tileSpinner
                .setVisibility((BackgroundType.values()[this.backgroundTypeSpinner.getSelectedItemPosition()]
                        == BackgroundType.TILE_PATTERN) ? View.VISIBLE : View.GONE);
        this.colourContainer
                .setVisibility((BackgroundType.values()[this.backgroundTypeSpinner.getSelectedItemPosition()]
                        == BackgroundType.TILE_PATTERN) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Both bars share this listener, so the source bar decides which field changes. fromUser
        // is not checked, so changes made in code are cached too.
        if (seekBar == this.lightSpotSeekBar) {
            this.lightSpot = progress;
        } else if (seekBar == this.lightGradientSeekBar) {
            this.lightGradient = progress;
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on every pause closes the dialog whenever the activity leaves the foreground,
        // and unaccepted edits are dropped.
        super.dismiss();
    }
}
