package com.elleren.dragdrop;

/** Position and size of a dragged object. */
public final class PositionMetrics {

	public final float x;
	public final float y;
	public final float width;
	public final float height;

	public PositionMetrics(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
