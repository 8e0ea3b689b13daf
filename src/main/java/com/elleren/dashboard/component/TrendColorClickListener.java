/*
 * Opens a colour picker when the trend colour swatch is clicked, keeping the histogram, context
 * and swatch for the selection listener.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.view.View;

import com.elleren.widget.ColourPickerDialog;

final class TrendColorClickListener implements View.OnClickListener {
   final HistogramComponent histogram;
   final Context context;
   final View view;

   TrendColorClickListener(HistogramComponent histogram, Context context, View view) {
      this.histogram = histogram;
      this.context = context;
      this.view = view;
   }

   @Override
   public final void onClick(View clicked) {
      // A new dialog is created on each click.
      ColourPickerDialog dialog = new ColourPickerDialog(this.context);
      dialog.setColourChangeListener(new TrendColorSelectedListener(this));
      dialog.show();
   }
}
