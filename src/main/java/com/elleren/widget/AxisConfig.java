package com.elleren.widget;

/**
 * One scatter plot axis: the log channel, its decimals and its range.
 */
final class AxisConfig {
	int index;
	int precision;
	float min;
	float max;
}
