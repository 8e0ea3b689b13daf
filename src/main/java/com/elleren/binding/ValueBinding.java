package com.elleren.binding;

import com.elleren.ecu.EcuConfig;

/**
 * A function that expressions can call: it reads the state's current element and sets the result.
 */
interface ValueBinding {
    void apply(EvaluationState evaluationState, EcuConfig ecuConfig);
}
