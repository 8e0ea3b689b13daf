/*
 * Reacts to Bluetooth discovery broadcasts for the device list activity. Found devices become list
 * rows. When discovery ends, the progress indicator is hidden, the title returns to the selection
 * prompt and a placeholder row is added if nothing was found.
 */
package com.elleren.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver
{

  final DeviceListActivity activity;

  BluetoothDiscoveryReceiver(DeviceListActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Any other broadcast action falls through both branches and is ignored.
    if(BluetoothDevice.ACTION_FOUND.equals(action))
    {
      BluetoothDevice bluetoothdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // Only unpaired devices are added. Each row is
      // "name\naddress", and a missing name shows as "null".
      if(bluetoothdevice.getBondState() != BluetoothDevice.BOND_BONDED)
        activity.deviceAdapter.add(bluetoothdevice.getName() + "\n" + bluetoothdevice.getAddress());
    } else
    if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
    {
      activity.setProgressBarIndeterminateVisibility(false);
      activity.setTitle(com.dtadroid.pro.R.string.select_device);
      // The placeholder row keeps the list from being blank after a scan that found no devices.
      if(activity.deviceAdapter.getCount() == 0)
      {
        activity.deviceAdapter.add(activity.getResources().getText(com.dtadroid.pro.R.string.none_found).toString());
        return;
      }
    }
  }
}
