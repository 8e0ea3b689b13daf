package com.elleren.dashboard.value;

/**
 * A value kept inside the range given at construction; the bounds may be given in either order.
 */
public final class ClampedValue {

	private final float low;
	private final float high;
	private float value;

	public ClampedValue(float min, float max) {
		this.low = Math.min(min, max);
		this.high = Math.max(min, max);
		this.value = this.low;
	}

	public void setValue(float value) {
		this.value = Math.max(low, Math.min(high, value));
	}

	public float getValue() {
		return value;
	}
}
