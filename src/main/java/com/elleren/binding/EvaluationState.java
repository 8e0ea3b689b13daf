package com.elleren.binding;

/**
 * The argument and result of one function call while an expression is evaluated.
 */
final class EvaluationState {
    private final ExpressionNode currentElement;
    private float result;

    EvaluationState(ExpressionNode currentElement) {
        this.currentElement = currentElement;
    }

    ExpressionNode getCurrentElement() {
        return currentElement;
    }

    void setResult(float result) {
        this.result = result;
    }

    float getResult() {
        return result;
    }
}
