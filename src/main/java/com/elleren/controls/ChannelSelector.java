package com.elleren.controls;

import com.elleren.channel.EnumParameter;
import com.elleren.util.ListUtil;

/**
 * An enum spinner over a constant: positions count the labels that aren't "INVALID".
 */
public final class ChannelSelector {

    private final EnumParameter channel;

    public ChannelSelector(EnumParameter channel) {
        this.channel = channel;
    }

    public int getSelectedIndex() {
        return ListUtil.indexOfValue((int) channel.getRoundedValue(), channel.getItemLabels(),
                channel.getBaseValue());
    }
}
