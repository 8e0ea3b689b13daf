/*
 * Base class for dashboard components: it keeps position, size and rotation in the model and
 * hit-tests points against them and a resize handle. It also manages movable text elements, kept
 * by key in the model's text attributes, and lets one of them be selected and cycled through.
 * After any change to geometry or text, updateTextBounds recomputes one box that covers the
 * component and all its text, and the text getters report that box. Subclasses supply the drawing,
 * scale factors and channel definitions.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.ViewGroup;

import com.elleren.dashboard.dialogs.ChannelsRefreshListener;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.TextAttributes;
import com.elleren.ecu.EcuConfig;
import com.elleren.status.ChannelConfig;

import java.util.List;
import java.util.Map;

public abstract class ComponentBase {

	private static final String TAG = ComponentBase.class.getName();
	protected ComponentModelBase model;
    protected String selectedTextKey;
    protected boolean textSelected;
	@com.google.gson.annotations.Expose
	protected boolean overlapping;
	/**
	 * Set only by updateTextBounds: the size of the box that covers the component and all its text
	 * elements.
	 */
	private float actualWidth = 0;
	private float actualHeight;
	/**
	 * Offset of that box's top-left corner from the model position; getTextX and getTextRight add
	 * it back.
	 */
	private float textOffsetX;
	private float textOffsetY;

	public ComponentBase() {

	}

	public ComponentBase(ComponentModelBase model) {

		this.model = model;
	}

	public final ComponentModelBase getModel() {

		return this.model;
	}

	protected abstract float getScaleX();

	protected abstract float getScaleY();

	public abstract void draw(Canvas canvas);

	public abstract void setDefinitions(List<? extends ChannelConfig> definitions);

	public abstract List<ChannelConfig> getDefinitions();

	public abstract boolean isValid();

	public final void setPosition(float xpos, float ypos) {
		model.setxPos(xpos);
		model.setyPos(ypos);
	}

	public final float getX() {
		return model.getxPos();
	}

	public final float getY() {
		return model.getyPos();
	}

	public final float getRight() {
		return model.getxPos() + model.getWidth();
	}

	public final float getBottom() {
		return model.getyPos() + model.getHeight();
	}

	/**
	 * Set height and width in SVG units.
	 */
	public void setSize(float width, float height, boolean keepRatio) {
		model.setWidth(width);
		model.setHeight(height);
        // Text bounds are measured from the component area, so they are recomputed whenever the
        // area changes.
        updateTextBounds();
	}

	public final float getWidth() {
		return model.getWidth();
	}

	public final float getHeight() {
		return model.getHeight();
	}

	public final float getTextRight() {
		return model.getxPos() + textOffsetX + actualWidth;
	}

	public final float getTextBottom() {
		return model.getyPos() + textOffsetY + actualHeight;
	}

	public final float getActualWidth() {
		Log.d(TAG, "getActualWidth: " + actualWidth);
		return actualWidth;
	}

	public final float getActualHeight() {
		Log.d(TAG, "getActualHeight: " + actualHeight);
		return actualHeight;
	}

	public final float getTextX() {
		return model.getxPos() + textOffsetX;
	}

	public final float getTextY() {
		return model.getyPos() + textOffsetY;
	}

	public void rotate() {
		// Rotation steps in quarter turns and wraps, so 270 becomes 0.
		model.setRotation((model.getRotation() + 90) % 360);

		// Swap [model] height & width to reflect rotation change
		float t = model.getHeight();
		model.setHeight(model.getWidth());
		model.setWidth(t);
	}

	public final boolean containsPoint(float x, float y) {

		// All four edges are inclusive, so a point on the border counts as inside.
		return (x >= model.getxPos() && x <= (model.getxPos() + model.getWidth()) && y >= model.getyPos() && y <= (model
                .getyPos() + model.getHeight()));
	}

	public final boolean isInResizeHandle(float x, float y) {
		// The handle is a 60-unit square beyond the bottom-right corner, with strict bounds. For
		// example, with right 100 and bottom 50 it covers x in (100, 160) and y in (50, 110).
		return (x > getRight() && x < (getRight() + 60) && y > getBottom() && y < (getBottom() + 60));
	}

	/** True when the point is on the component or on its resize handle. */
	public final boolean hitTest(float x, float y) {
		return containsPoint(x, y) || isInResizeHandle(x, y);
	}

	public abstract ComponentBase copy();

	public synchronized void setOverlapping(boolean overlapping) {

		this.overlapping = overlapping;
		Log.d(TAG, "setOverlapping " + this.overlapping + " for component " + this.hashCode());
	}

	public final boolean isOverlapping() {

		return overlapping;
	}

	public byte[][] getRepeatLayouts() {

		return null;
	}

	public abstract int getDefinitionCount();

	public void setRepeatLayout(int position) {}

	public void refresh() {
        updateTextBounds();
	}

    public abstract ChannelConfig getDefinitionFor(EcuConfig entry);

	public void bindView(ViewGroup container, Context context, ChannelsRefreshListener channelsRefreshListener) {}

	public void applyToModel() {}

	public void onResized() {}

	public final void setTextSelected(boolean textSelected) {

        // With no text elements nothing changes. Otherwise the first key in the map's iteration
        // order is selected, and this also happens when deselecting.
        if (!model.getTextAttributes().isEmpty()) {
            this.textSelected = textSelected;
            this.selectedTextKey = (String) model.getTextAttributes().keySet().toArray()[0];
		}
	}

	public final boolean isTextSelected() {

		return textSelected;
	}

	public final void selectPreviousText() {
		// Keys follow the map's iteration order. If selectedTextKey is not among them, the
		// selection is left as it is.
		String[] keys = model.getTextAttributes().keySet().toArray(new String[0]);

		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(selectedTextKey)) {
                // Wraps backwards: with keys a, b, c and a selected, c becomes selected.
                selectedTextKey = i == 0 ? keys[keys.length - 1] : keys[i - 1];
				break;
			}
		}
	}

	public final void selectNextText() {
		String[] keys = model.getTextAttributes().keySet().toArray(new String[0]);

		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(selectedTextKey)) {
                // Wraps forwards: with keys a, b, c and c selected, a becomes selected.
                selectedTextKey = i == keys.length - 1 ? keys[0] : keys[i + 1];
				break;
			}
		}
	}

	public void setTextPosition(float x, float y) {
        // Requires selectedTextKey to name a registered element, as setTextSelected sets it.
        TextAttributes attributes = model.getTextAttributes().get(selectedTextKey);
		attributes.setPosition(x, y);
        updateTextBounds();
	}

	/**
	 * Registers a movable text element, or updates the origin and dimensions of an already registered one.
	 *
	 * @return true if the text element was newly registered.
	 */
    public final boolean registerMoveableText(String key, float anchorX, float anchorY, int width, int height, boolean centred, boolean rightAligned) {
		Log.d(TAG, "registerMoveableText: " + key + " width:" + width + " height:" + height);
		boolean created = false;
		// For an element already registered, only origin and dimensions are updated. The
		// centred and rightAligned arguments are ignored then.
		if (!model.getTextAttributes().containsKey(key)) {
            // Both branches recompute bounds so the covering box includes the new or changed
            // element.
            model.getTextAttributes().put(key, new TextAttributes(anchorX, anchorY, 0, 0, width, height, centred, rightAligned));
            updateTextBounds();
			created = true;
		} else {
            model.getTextAttributes().get(key).setOrigin(anchorX, anchorY);
            model.getTextAttributes().get(key).setDimensions(width, height);
            updateTextBounds();
		}
		return created;
	}

	/**
	 * Undoes the rotation on the component area, grows it to cover every text element scaled by
	 * getScaleX and getScaleY, rotates the result back, and stores its size and its offset from
	 * the model position.
	 */
	protected void updateTextBounds() {
		Log.d(TAG, "Computing actual bounds for text...");

		Matrix rotateMatrix = new Matrix();
		float maxRight = 0;
		float minLeft = 0;
		float btop = 0;
		float bbottom = 0;
		// Offsets are cleared before recomputing so a stale offset cannot survive.
		textOffsetX = textOffsetY = 0;
		RectF innerCompoArea = new RectF(model.getxPos(), model.getyPos(), model.getxPos() + model.getWidth
                (), model.getyPos() + model.getHeight());
		// mapRect returns the axis-aligned bounds of the rotated rectangle, so at 90 or 270
		// degrees its width and height swap.
		rotateMatrix.setRotate(-model.getRotation());
		rotateMatrix.mapRect(innerCompoArea);
		// minLeft and btop track the smallest left and top edges. maxRight and bbottom track the
		// largest right and bottom extents, measured from the area's left and top.
		maxRight = innerCompoArea.width();
		bbottom = innerCompoArea.height();
		minLeft = innerCompoArea.left;
		btop = innerCompoArea.top;

		float sfx = this.getScaleX();
		float sfy = this.getScaleY();

        for (Map.Entry<String, TextAttributes> entry : model.getTextAttributes().entrySet()) {
			TextAttributes curAttrs = entry.getValue();
            // Left and top are compared as absolute values, with the area origin added. Right and
            // bottom are compared relative to the area, which is why the width formula adds
            // innerCompoArea.left back.
            if (innerCompoArea.left + curAttrs.getLeft(model) * sfx < minLeft) {
                minLeft = innerCompoArea.left + curAttrs.getLeft(model) * sfx;
			}
            if (innerCompoArea.top + curAttrs.getTop(model) * sfy < btop) {
                btop = innerCompoArea.top + curAttrs.getTop(model) * sfy;
			}
            if (curAttrs.getRight(model) * sfx > maxRight) {
                maxRight = curAttrs.getRight(model) * sfx;
			}
            if (curAttrs.getBottom(model) * sfy > bbottom) {
                bbottom = curAttrs.getBottom(model) * sfy;
			}
		}

		// Example: an area at left 0 and 100 wide, with one text element spanning -20 to 130,
		// gives minLeft -20, maxRight 130, and width max(100, 130 + 0 + 20) = 150.
		actualWidth = Math.max(innerCompoArea.width(), maxRight + innerCompoArea.left - minLeft);
		// Example: an area at top 0 and 40 high, with text from -10 to 50, gives btop -10, bbottom
		// 50 and height max(40, 0 + 50 + 10) = 60.
		actualHeight = Math.max(innerCompoArea.height(), innerCompoArea.top + bbottom - btop);

		RectF abs = new RectF(minLeft, btop, minLeft + actualWidth, btop + actualHeight);
		// Rotates the covering box back into the component's drawn orientation.
		rotateMatrix.setRotate(model.getRotation());
		rotateMatrix.mapRect(abs);
        // Stored relative to the model position, so a later move keeps the text box attached
        // without recomputing it.
        textOffsetX = abs.left - model.getxPos();
        textOffsetY = abs.top - model.getyPos();

		actualWidth = abs.width();
		actualHeight = abs.height();
	}

	public boolean runLongPressAction() {
		// By default a long press is not handled; ButtonComponent overrides this.
		return false;
	}

	public abstract void drawSelection(Canvas canvas);

}
