package com.elleren.dashboard.dialogs;

import android.widget.TextView;

/**
 * The text of a GaugePickerAdapter row view, kept in the view's tag.
 */
final class ViewHolder {
    TextView text;
}
