package com.elleren.fragment;

/**
 * The status page rows, in the order they are shown.
 */
enum StatusRow {
    PROJECT, ECU_SIGNATURE, ECU_VERSION, LOADED_INI_FILE, INI_ERRORS, CONNECTION_STATUS, AVERAGE_POLL_RATE, USB_STATUS, RECONNECTS, SPACER
}
