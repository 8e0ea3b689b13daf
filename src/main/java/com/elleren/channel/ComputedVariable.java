/*
 * Computes a channel's value from a compiled expression over other channels. update evaluates the
 * expression and passes the result to recompute, which stores it, notifies observers, widens the
 * seen minimum and maximum, and returns the listener list so the caller can carry the change
 * further. getValue, update and recompute synchronize on the instance, so a read never overlaps a
 * store.
 */
package com.elleren.channel;

import com.elleren.binding.ExpressionCompiler;
import com.elleren.binding.ExpressionNode;
import com.elleren.ecu.EcuConfig;

import java.util.ArrayList;
import java.util.List;

public final class ComputedVariable extends Channel {

    private final ExpressionNode expression;
    protected float minSeen;
    protected float maxSeen;
    private final EcuConfig ecu;
    private float value;

    public ComputedVariable(EcuConfig ecu, final String name,
                            final String expressionString, final int index) {
        super(name);

        this.ecu = ecu;

        ExpressionCompiler compiler = new ExpressionCompiler();
        // The compiler is given both the definition and this instance, along with the source text.
        expression = compiler.compile(expressionString, ecu, this);

        this.index = index;

        // The extremes start at opposite ends of the float range, so real values move them inward.
        minSeen = Float.MAX_VALUE;
        maxSeen = -Float.MAX_VALUE;
    }

    @Override
    public synchronized float getValue() {
        return value;
    }

    @Override
    public float valueAt(int x, int y) {
        return getValue();
    }

    private synchronized List<ComputedVariable> recompute(float v) {
        // An unchanged value returns null, and the caller then has nothing to propagate.
        if (this.value != v) {
            value = v;

            notifyObservers();

            if (value > maxSeen) {
                maxSeen = value;
            } else if (value < minSeen) {
                minSeen = value;
            }

            return listeners;
        }

        return null;
    }

    /**
     * Re-evaluates the expression; returns the listeners if the value changed, otherwise null.
     */
    public synchronized List<ComputedVariable> update() {
        return recompute(expression.evaluate());
    }

    @Override
    public float getMin() {
        return minSeen;
    }

    @Override
    public float getMax() {
        return maxSeen;
    }

    public List<ComputedVariable> getObservers() {
        return listeners;
    }
}
