package com.elleren.comms;

/**
 * The kinds of ECU link that CommsSettings can hand out.
 */
public enum ConnectionType {
	BLUETOOTH, NETWORK, USB_FTDI, USB_PROLIFIC
}
