/*
 * Resolves the current element's Scalar channel to an ECU channel by index and publishes that
 * channel's value as the result; 0 is published instead when the element carries no Scalar or no
 * channel exists at that index.
 */
package com.elleren.binding;

import com.elleren.ecu.EcuConfig;
import com.elleren.channel.ChannelBase;
import com.elleren.channel.Scalar;
import com.elleren.channel.ValueChannel;

final class ChannelValueBinding implements ValueBinding {

    @Override
    public void apply(EvaluationState evaluationState, EcuConfig ecuConfig) {
        ChannelBase channelBase = evaluationState.getCurrentElement().getChannel();

        float value = 0f;

        if (channelBase != null && channelBase instanceof Scalar) {
            Scalar scalar = (Scalar)channelBase;
            ValueChannel channel = ecuConfig.getChannelAt((int)scalar.getValue());
            if(channel != null)
                value = channel.getValue();
        }

        evaluationState.setResult(value);
    }
}
