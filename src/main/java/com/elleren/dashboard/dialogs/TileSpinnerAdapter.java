/*
 * Draws the tile choices of the background settings dialog as one SVG preview and title per name
 * in the owner's tileFiles. Those names were listed from svg_tiles, so each one is reopened as
 * svg_tiles/name through the shared renderer cache. getCount reads tileFiles on each call, so the
 * array must be filled before the spinner asks for rows.
 */
package com.elleren.dashboard.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.trevorpage.tpsvg.SVGView;

import java.io.FileNotFoundException;
import java.io.IOException;

final class TileSpinnerAdapter extends BaseAdapter {
    private com.trevorpage.tpsvg.SVGRendererCache svgLoader;
    LayoutInflater inflater;
    final BackgroundSettingsDialog owner;

    public TileSpinnerAdapter(final BackgroundSettingsDialog frag) {
        this.inflater = LayoutInflater.from(ElleRenApplication.getInstance());
        this.svgLoader = com.trevorpage.tpsvg.SVGRendererCache.getInstance();
        this.owner = frag;
    }

    public final View getView(final int position, final View convertView, final ViewGroup container) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.widget_settings_design_spinner_row_layout, null);
        }
        try {
            // Example: the tile name checker.svg opens the asset svg_tiles/checker.svg.
            final com.trevorpage.tpsvg.SVGParserRenderer svgDocument = this.svgLoader.getRenderer(
                    this.owner.assets.open("svg_tiles/" + this.owner.tileFiles[position]),
                    this.owner.tileFiles[position], ElleRenApplication.getInstance());
            final SVGView svgView = (SVGView) view.findViewById(R.id.svg_image);
            svgView.setSVGRenderer(svgDocument);
            svgView.redraw();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Title is the file name with underscores as spaces, the extension cut off and the first letter capitalised
        final TextView tv = (TextView) view.findViewById(R.id.svg_title);
        final String fn = this.owner.tileFiles[position].replace("_", " ");
        // Example: dark_grid.svg becomes "dark grid.svg", then "dark grid", then "Dark grid". The
        // last four characters are dropped whatever they are.
        final String shortName = fn.substring(0, fn.length() - 4);
        tv.setText(Character.toUpperCase(shortName.charAt(0)) + shortName.substring(1));
        return view;
    }

    public final int getCount() {
        return this.owner.tileFiles.length;
    }

    /**
     * The position alone identifies a tile; BackgroundAcceptListener indexes tileFiles with it.
     */
    public final Object getItem(final int position) {
        return null;
    }

    public final long getItemId(final int position) {
        return 0L;
    }
}
