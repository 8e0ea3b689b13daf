package com.elleren.widget;

/**
 * The activity showing a log's graph: it is handed the graph view, receives the record under the
 * graph cursor and relays it to one CursorListener.
 */
public interface GraphHost {
	void setGraphView(GraphSurfaceView graphView);

	void setCursorListener(CursorListener listener);

	void onCursorMoved(int record);
}
