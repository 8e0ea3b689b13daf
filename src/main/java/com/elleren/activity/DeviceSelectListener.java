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

  DeviceSelectListener(DeviceListActivity devicelistactivity)
  {
    super();
    activity = devicelistactivity;
  }

  public final void onItemClick(AdapterView adapterview, View view, int i, long l)
  {
    activity.bluetoothAdapter.cancelDiscovery();
    String s = ((TextView)view).getText().toString();
    // Row text ends with the 17-character MAC address, as in "XX:XX:XX:XX:XX:XX". Shorter rows
    // close the list without setting a result or saving an address.
    if(s.length() >= 17)
    {
      String s1 = s.substring(-17 + s.length());
      Intent intent = new Intent();
      intent.putExtra("device_address", s1);
      activity.setResult(Activity.RESULT_OK, intent);
      AppSettings.putString(com.dtadroid.pro.R.string.prefkey_ecu_bt_mac, s1);
    }
    activity.finish();
  }
}
