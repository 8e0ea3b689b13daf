package com.elleren.dragdrop;

/**
 * The side of a drag and resize that knows the objects: it finds and picks them at a point, moves
 * and resizes them while a finger drags, and snaps them when it lifts.
 */
public interface ObjectDragListener {

	boolean clearSelection();

	PositionMetrics getObjectSizeAndPosition(Object object);

	Object findObjectAt(float x, float y);

	Object pickObjectAt(float x, float y);

	void snapObjectSize(Object object, float width, float height);

	void snapObjectPosition(Object object, float x, float y);

	void setObjectSize(Object object, float width, float height);

	void setObjectPosition(Object object, float x, float y);
}
