package com.elleren.dashboard.dialogs;

/**
 * One category of GaugePickerAdapter: the group caption, the ECU config it came from and the label
 * shown.
 */
final class PageEntry {
    String title;
    String groupName;
    String label;

    PageEntry(final GaugePickerAdapter adapter) {
    }
}
