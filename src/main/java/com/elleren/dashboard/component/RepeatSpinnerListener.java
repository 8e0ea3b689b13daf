/*
 * Applies the repeat layout when the user picks a spinner item and asks the channels dialog to
 * refresh. The first callback after the indicator's construction is skipped through the
 * indicator's userChangePending flag.
 */
package com.elleren.dashboard.component;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.dashboard.dialogs.ChannelsRefreshListener;

final class RepeatSpinnerListener implements AdapterView.OnItemSelectedListener {
   final IndicatorComponent indicator;
   final ChannelsRefreshListener callback;

   RepeatSpinnerListener(IndicatorComponent indicator, ChannelsRefreshListener callback) {
      this.indicator = indicator;
      this.callback = callback;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Reads the spinner held by the indicator, so bindView must have set it and applyToModel
      // must not yet have cleared it.
      if(!this.indicator.userChangePending) {
         this.indicator.setRepeatLayout(this.indicator.repeatSpinner.getSelectedItemPosition());
         this.callback.onChannelsRefresh();
      }

      // Cleared on every call, so only the first callback is skipped.
      this.indicator.userChangePending = false;
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
