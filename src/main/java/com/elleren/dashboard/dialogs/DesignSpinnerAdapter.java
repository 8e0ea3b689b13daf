/*
 * Draws each spinner row of the widget settings dialog as an SVG preview plus a readable title.
 * File names come from the owner's designFiles, which were listed from the asset folder named by
 * the widget's type name. Each file is therefore opened as typeName/fileName through the shared
 * SVGRendererCache. The count and positions follow designFiles directly.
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

final class DesignSpinnerAdapter extends BaseAdapter {
    private final com.trevorpage.tpsvg.SVGRendererCache svgLoader;
    LayoutInflater inflater;
    final WidgetSettingsFragment owner;

    public DesignSpinnerAdapter(final WidgetSettingsFragment frag) {
        this.inflater = LayoutInflater.from(ElleRenApplication.getInstance());
        this.svgLoader = com.trevorpage.tpsvg.SVGRendererCache.getInstance();
        this.owner = frag;
    }

    public final View getView(final int position, final View convertView, final ViewGroup container) {
        View rowView = convertView;
        if (rowView == null) {
            // A recycled row is reused as it is; its image and title are overwritten below.
            rowView = this.inflater.inflate(R.layout.widget_settings_design_spinner_row_layout, null);
        }
        try {
            // Example: with type name gauge and file round.svg, the asset opened is
            // gauge/round.svg.
            final com.trevorpage.tpsvg.SVGParserRenderer svgDocument = this.svgLoader.getRenderer(
                    this.owner.assets.open(this.owner.widget.getTypeName() + "/"
                            + this.owner.designFiles[position]), this.owner.designFiles[position],
                    ElleRenApplication.getInstance());
            final SVGView svgView = (SVGView) rowView.findViewById(R.id.svg_image);
            svgView.setSVGRenderer(svgDocument);
            svgView.redraw();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Title is the file name with underscores as spaces, the extension cut off and the first letter capitalised
        final TextView tv = (TextView) rowView.findViewById(R.id.svg_title);
        final String fn = this.owner.designFiles[position].replace("_", " ");
        // Worked example: round_dial.svg becomes "round dial.svg", then "round dial", then "Round
        // dial". Names need at least five characters, or substring or charAt throws.
        final String shortName = fn.substring(0, fn.length() - 4);
        tv.setText(Character.toUpperCase(shortName.charAt(0)) + shortName.substring(1));
        return rowView;
    }

    public final int getCount() {
        return this.owner.designFiles.length;
    }

    public final Object getItem(final int position) {
        // getItem and getItemId carry no data, so callers work only with the spinner position.
        return null;
    }

    public final long getItemId(final int position) {
        return 0L;
    }
}
