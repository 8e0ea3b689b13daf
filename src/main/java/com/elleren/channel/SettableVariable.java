/*
 * Holds a value set from outside, stored as a double, and pushes each change to the computed
 * variables that depend on it. Dependents are held by weak reference, so registering here does not
 * keep them alive, and dead references are pruned on the next set. Dependents are updated before
 * observers are notified. The float form of the value then widens the seen minimum and maximum.
 */
package com.elleren.channel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SettableVariable extends Channel {

    protected float minSeen;
    protected float maxSeen;
    private double value;

    protected List<WeakReference<ComputedVariable>> dependents =
            new ArrayList<WeakReference<ComputedVariable>>();

    public SettableVariable(String name) {
        super(name);
    }

    public void setValue(float v) {
        setValue((double) v);
    }

    /**
     * Sets the value, updates the dependent computed variables and notifies all observers.
     * Listeners that have been garbage collected are dropped.
     */
    public void setValue(double v) {
        value = v;

        // An explicit iterator is needed because entries are removed while the list is walked.
        Iterator<WeakReference<ComputedVariable>> it = dependents.iterator();

        while (it.hasNext()) {
            WeakReference<ComputedVariable> ref = it.next();

            ComputedVariable dependent = ref.get();

            if (dependent == null) {
                it.remove();
            } else {
                // The list returned by update is not used here.
                dependent.update();
            }
        }

        notifyObservers();

        // UpdateMinMax
        float current = ((float) value);
        if (current > maxSeen) {
            maxSeen = current;
        } else if (current < minSeen) {
            minSeen = current;
        }
    }

    public double getValueDouble() {
        return value;
    }

    @Override
    public float getValue() {
        return ((float) value);
    }

    @Override
    public float valueAt(int x, int y) {
        return ((float) value);
    }

    @Override
    public float getMin() {
        return minSeen;
    }

    @Override
    public float getMax() {
        return maxSeen;
    }

    @Override
    public void addListener(ComputedVariable listener) {
        for (WeakReference<ComputedVariable> ref : dependents) {
            // Identity comparison makes a repeated registration of the same instance do nothing.
            if (ref.get() == listener) {
                return;
            }
        }
        dependents.add(new WeakReference<ComputedVariable>(listener));
    }
}
