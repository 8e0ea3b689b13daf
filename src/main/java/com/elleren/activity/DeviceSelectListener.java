/*
 * Handles a tap on a discovered device row. It stops discovery, takes the address from the end of
 * the row, returns it to the caller and stores it as the ECU Bluetooth address preference, then
 * closes the activity.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elleren.AppSettings;

final class DeviceSelectListener
  implements android.widget.AdapterView.OnItemClickListener
{

  final DeviceListActivity activity;

  DeviceSelectListener(DeviceListActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onItemClick(AdapterView adapterview, View view, int position, long id)
  {
    activity.bluetoothAdapter.cancelDiscovery();
    String rowText = ((TextView)view).getText().toString();
    // A Bluetooth address is 17 characters, such as "00:11:22:33:44:55", and ends each
    // "name\naddress" row. A shorter row finishes the activity without a result or a saved
    // address.
    if(rowText.length() >= 17)
    {
      String address = rowText.substring(-17 + rowText.length());
      Intent intent = new Intent();
      intent.putExtra("device_address", address);
      activity.setResult(Activity.RESULT_OK, intent);
      AppSettings.putString(com.dtadroid.pro.R.string.prefkey_ecu_bt_mac, address);
    }
    activity.finish();
  }
}
