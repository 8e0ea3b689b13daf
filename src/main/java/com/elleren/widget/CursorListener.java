package com.elleren.widget;

/**
 * Follows the graph cursor of a GraphHost: the record under the cursor, and the host itself.
 */
public interface CursorListener {
	void setCursorPosition(int record);

	void attachHost(GraphHost host);
}
