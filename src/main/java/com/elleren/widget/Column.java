package com.elleren.widget;

/**
 * One 10 px column of the ring buffer: the record drawn there and its x.
 */
final class Column {
	int recordIndex;
	float x;

	Column(GraphSurfaceView view) {
	}
}
