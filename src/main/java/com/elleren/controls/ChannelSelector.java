package com.elleren.controls;

import com.elleren.channel.EnumParameter;
import com.elleren.util.ListUtil;

import java.util.List;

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
                channel.getItemValidity());
    }

    /**
     * Sets the constant to the label at the spinner position and returns it.
     */
    public EnumParameter select(int position) {
        List<String> labels = channel.getItemLabels();
        for (String label : labels) {
            if (!label.equals("INVALID") && position-- == 0) {
                channel.setValueByLabel(label);
                break;
            }
        }
        return channel;
    }
}
