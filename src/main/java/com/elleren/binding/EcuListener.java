package com.elleren.binding;

import com.elleren.channel.Channel;
import com.elleren.channel.ChannelBase;

/**
 * Resolves the names used in expressions; a non-null subscriber is recomputed when the named
 * value changes.
 */
public interface EcuListener {
    ChannelBase resolveVariable(String name, Channel subscriber);
}
