/*
 * Fills a spinner with one preview per repeat layout of a component. Each row shows a
 * RepeatXyShape built from that layout's first two values, drawn filled in a 50 by 50 area. The
 * count and positions map straight onto getRepeatLayouts().
 */
package com.elleren.dashboard.dialogs;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.shape.RepeatXyShape;

/**
 * Spinner adapter drawing a small preview for each repeat layout of the component.
 */
public final class RepeatXySpinnerAdapter extends BaseAdapter {
    DashboardComponent component;
    LayoutInflater inflater;

    public RepeatXySpinnerAdapter(final DashboardComponent component) {
        this.inflater = LayoutInflater.from(ElleRenApplication.getInstance());
        this.component = component;
    }

    public final int getCount() {
        // One row per layout. Each entry needs at least two values, which become the two
        // RepeatXyShape arguments.
        return this.component.getRepeatLayouts().length;
    }

    /**
     * There are no item objects or ids; only the position identifies a layout.
     */
    public final Object getItem(final int position) {
        return null;
    }

    public final long getItemId(final int position) {
        return 0L;
    }

    public final View getView(final int position, final View convertView, final ViewGroup container) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.widget_settings_repeatxy_spinner_row_layout, null);
        }
        final ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);
        // Example: a layout entry {3, 2} gives RepeatXyShape(3, 2), and any further values in the
        // entry are ignored.
        final ShapeDrawable sd = new ShapeDrawable(new RepeatXyShape(this.component.getRepeatLayouts()[position][0], this.component.getRepeatLayouts()[position][1]));
        // The bounds fix the drawable at 50 by 50 pixels. The same drawable then serves as both
        // the ImageView's background and its image.
        sd.setBounds(0, 0, 50, 50);
        sd.getPaint().setStyle(Paint.Style.FILL);
        iv.setBackgroundDrawable(sd);
        iv.setImageDrawable(sd);
        return rowView;
    }
}
