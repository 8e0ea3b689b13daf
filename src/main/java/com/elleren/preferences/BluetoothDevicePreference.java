/*
 * A list preference whose choices are the paired Bluetooth devices, shown by name and stored by
 * hardware address. The constructor fills both lists once, so devices paired after the preference
 * is built do not appear in it.
 */
package com.elleren.preferences;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Set;

public class BluetoothDevicePreference extends ListPreference
{
    public BluetoothDevicePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // With no Bluetooth adapter, the entries and values are left as the attributes set them.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
        {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // Names and addresses share an index, so the value saved for entry k is the address of
            // device k; an empty set gives empty lists.
            CharSequence[] deviceNames = new CharSequence[pairedDevices.size()];
            CharSequence[] deviceAddress = new CharSequence[pairedDevices.size()];
            // If there are paired devices
            if(pairedDevices.size() > 0)
            {
                int idx = 0;
                // Loop through paired devices
                for(BluetoothDevice device : pairedDevices)
                {
                    deviceNames[idx] = device.getName();
                    deviceAddress[idx] = device.getAddress();
                    idx++;
                }
            }
            setEntries(deviceNames);
            setEntryValues(deviceAddress);
        }
    }

    public BluetoothDevicePreference(Context context)
    {
        this(context, null);
    }
}
