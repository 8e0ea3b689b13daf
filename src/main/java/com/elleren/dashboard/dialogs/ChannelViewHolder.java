package com.elleren.dashboard.dialogs;

import android.widget.TextView;

/**
 * The label of a ChannelListAdapter row view, kept in the view's tag.
 */
final class ChannelViewHolder {
    TextView label;
}
