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
            Scalar s = (Scalar)channelBase;
            // The element's scalar is truncated to an int channel index; a non-scalar element or
            // unknown channel yields 0.
            ValueChannel c = ecuConfig.getChannelAt((int)s.getValue());
            if(c != null)
                value = c.getValue();
        }

        evaluationState.setResult(value);
    }
}
