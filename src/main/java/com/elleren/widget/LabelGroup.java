package com.elleren.widget;

import java.util.ArrayList;

/**
 * Value labels stacked at one cursor point, listed downward or upward, at most maxItems.
 */
final class LabelGroup {
	final ArrayList<AnimatedItem> items = new ArrayList<AnimatedItem>();
	float y;
	boolean upward;
	int maxItems;

	LabelGroup(GraphSurfaceView view) {
	}
}
