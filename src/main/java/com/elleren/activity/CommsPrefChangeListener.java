/*
 * Keeps the communication settings screen's summaries current by refreshing the write or read
 * delay summary whenever one of that delay's preferences changes.
 */
package com.elleren.activity;

import android.content.SharedPreferences;

final class CommsPrefChangeListener
  implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{

  final CommsAdvancedSettingsActivity activity;

  CommsPrefChangeListener(CommsAdvancedSettingsActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key)
  {
    // Each delay has two keys, an automatic flag and a manual value. A change to either one
    // refreshes that delay's summary, and any other key is ignored.
    if(key.equals(activity.getResources().getString(com.dtadroid.pro.R.string.prefkey_inter_write_delay_is_auto_selected)) || key.equals(activity.getResources().getString(com.dtadroid.pro.R.string.prefkey_inter_write_delay_value)))
      activity.updateWriteDelaySummary();
    else
    if(key.equals(activity.getResources().getString(com.dtadroid.pro.R.string.prefkey_inter_opch_read_delay_is_auto_selected)) || key.equals(activity.getResources().getString(com.dtadroid.pro.R.string.prefkey_inter_opch_read_delay_value)))
      activity.updateReadDelaySummary();
  }
}
