/*
 * onCreate registers the receiver for found devices and discovery end, then fills the list with
 * bonded devices. The scan button calls doDiscovery, and the receiver appends what the scan finds
 * to deviceAdapter. onDestroy stops any scan and unregisters the receiver, pairing with the
 * registration in onCreate.
 */
package com.elleren.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.pro.R;

/**
 * Lists the paired Bluetooth devices, and those found by a scan. A tap returns the device's address
 * in the extra "device_address".
 */
public class DeviceListActivity extends Activity {
    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> deviceAdapter;
    private final BluetoothDiscoveryReceiver receiver = new BluetoothDiscoveryReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);
        // Backing out leaves no result.
        setResult(RESULT_CANCELED);
        findViewById(R.id.button_scan).setOnClickListener(new ScanButtonListener(this));
        deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = (ListView) findViewById(R.id.devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceSelectListener(this));
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            // Each entry holds the device name and its address on two lines.
            deviceAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is run by the adapter, not the activity, so it is stopped here to keep it from
        // running on after the screen closes.
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }

    /** Starts a scan; found devices are added to the list by the receiver. */
    final void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        // A scan already running is cancelled first, so startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }
}
