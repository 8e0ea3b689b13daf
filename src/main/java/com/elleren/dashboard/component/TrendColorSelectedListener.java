/*
 * Shows the picked colour on the swatch and stores it as the histogram's pending trend colour,
 * which reaches the model and trace only through applyToModel.
 */
package com.elleren.dashboard.component;

import com.elleren.widget.ColourChangeListener;

final class TrendColorSelectedListener implements ColourChangeListener {
   final TrendColorClickListener clickListener;

   TrendColorSelectedListener(TrendColorClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public final void onColourChanged(int colour) {
      this.clickListener.view.setBackgroundColor(colour);
      this.clickListener.histogram.trendLineColour = colour;
   }
}
