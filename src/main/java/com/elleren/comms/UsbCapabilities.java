/*
 * Looks up USB serial adapters through the system UsbManager and matches each one by a
 * vendor:product key against two fixed ID sets. refreshDevices must run first to fill the device
 * map. requestPermissions then asks for permission on each supported device that lacks it, and for
 * a device that is already permitted it records which set its key belongs to. isFtdiPresent and
 * isProlificPresent report those flags, which stay false until a permitted match is seen.
 */
package com.elleren.comms;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.elleren.ElleRenApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class UsbCapabilities {

    private Set<String> ftdiIds = new HashSet<String>(Arrays.asList(
    "0403:6015",
    "0403:6014",
    "0403:6011",
    "0403:6010",
    "0403:6001",
    "0403:6006",
    "0403:FAC1",
    "0403:FAC2",
    "0403:FAC3",
    "0403:FAC4",
    "0403:FAC5",
    "0403:FAC6",
    "0403:6012",
    "08AC:1025",
    "15D6:0001",
    "0403:6017"
    ));

    private Set<String> prolificIds = new HashSet<String>(Arrays.asList("067B:2303"));

    private boolean ftdiPresent;

    private boolean prolificPresent;

    private HashMap<String, UsbDevice> devices;

    private UsbManager usbManager;

    private boolean usbAvailable;
    
    public UsbCapabilities() {
        usbManager = (UsbManager) ElleRenApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // usbAvailable is fixed at construction; when it is false, deviceKey returns UNKNOWN and
        // no device counts as supported.
        usbAvailable = usbManager != null;
    }

    public final boolean hasUsbManager() {
    	return usbManager != null;
    }
    
    public final void refreshDevices() {
        if (usbManager != null) {
            devices = usbManager.getDeviceList();
        }
    }

    public final boolean hasNoDevices() {
        // True before the first refreshDevices call or when no manager exists, since devices is
        // then null.
        return devices == null || devices.size() == 0;
    }

    public final void requestPermissions() {
        if (!hasNoDevices()) {

            for (String name : devices.keySet()) {
                UsbDevice device = devices.get(name);
                Log.d("USBCapabilitiesTester", String.format("Found USB device %s, key %s", name,
                    deviceKey(device)));

                if (isDeviceSupported(device)) {
                    if (!usbManager.hasPermission(device)) {
                        Log.d("USBCapabilitiesTester", "Requesting permission for device");
                        // only request permission if we don't have it
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                            ElleRenApplication.getInstance(), 0, new Intent("com.elleren.usb_permissions"), 0);
                        usbManager.requestPermission(device, permissionIntent);
                    } else {
                        String key = deviceKey(device);
                        // Both flags are assigned from this device's key alone.
                        ftdiPresent = ftdiIds.contains(key);
                        prolificPresent = prolificIds.contains(key);
                    }
                }
            }
        }
    }

    private boolean isDeviceSupported(UsbDevice device) {
        if (usbAvailable) {
            String key = deviceKey(device);
            // Uses a non-short-circuit OR, so both sets are checked; the result equals that of ||.
            return ftdiIds.contains(key) | prolificIds.contains(key);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private String deviceKey(UsbDevice device) {
        String key = "UNKNOWN";
        if (usbAvailable) {
            int vid = device.getVendorId();
            int pid = device.getProductId();
            // Gives four zero-padded upper-case hex digits each; for example, vendor 255 and
            // product 10 give 00FF:000A.
            key = String.format("%04X:%04X", vid, pid);
        }
        return key;
    }

    public final boolean isFtdiPresent() {
        return ftdiPresent;
    }

    public final boolean isProlificPresent() {
        return prolificPresent;
    }
}
