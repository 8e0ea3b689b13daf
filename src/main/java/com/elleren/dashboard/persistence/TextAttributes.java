package com.elleren.dashboard.persistence;

/**
 * Stored placement of one movable SVG text: the anchor the design draws it at, the user's offset
 * from that anchor and the measured size, all in design units. The box follows the text's
 * alignment, so a centred text spans half its width either side of the anchor.
 */
public class TextAttributes {

	private float anchorX;
	private float anchorY;
	private float offsetX;
	private float offsetY;
	private int width;
	private int height;
	private boolean centred;
	private boolean rightAligned;

	public TextAttributes(float anchorX, float anchorY, float offsetX, float offsetY, int width, int height,
			boolean centred, boolean rightAligned) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.centred = centred;
		this.rightAligned = rightAligned;
	}

	/** Sets the user's offset from the anchor. */
	public void setPosition(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public void setOrigin(float x, float y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Writes the user's offset into offset[0] and offset[1]. */
	public void getOffset(float[] offset) {
		offset[0] = offsetX;
		offset[1] = offsetY;
	}

	public float getLeft(ComponentModelBase model) {
		float left = anchorX + offsetX;
		if (centred) {
			left -= width / 2f;
		} else if (rightAligned) {
			left -= width;
		}
		return left;
	}

	/** The anchor is on the baseline, so the text rises above it. */
	public float getTop(ComponentModelBase model) {
		return anchorY + offsetY - height;
	}

	public float getRight(ComponentModelBase model) {
		return getLeft(model) + width;
	}

	public float getBottom(ComponentModelBase model) {
		return anchorY + offsetY;
	}
}
