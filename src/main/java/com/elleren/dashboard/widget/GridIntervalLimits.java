package com.elleren.dashboard.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elleren.dashboard.persistence.DashboardModel;

/**
 * The page's snap grid. The interval, in the same units as component positions, is the page
 * model's snap grid interval; the limits bound the choices offered in the page settings.
 */
public final class GridIntervalLimits {

	public static final int MIN_INTERVAL = 5;
	public static final int MAX_INTERVAL = 50;
	public static final int DEFAULT_INTERVAL = 20;

	private final DashboardModel model;
	private final Paint gridPaint = new Paint();
	private final Paint selectionPaint = new Paint();

	public GridIntervalLimits(DashboardModel model) {
		this.model = model;
		gridPaint.setColor(0x80FFFFFF);
		gridPaint.setStrokeWidth(1f);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(3f);
		selectionPaint.setColor(0xFF00FF00);
	}

	public void setInterval(int interval) {
		model.setSnapGridIntervalDip(interval);
	}

	public float getInterval() {
		return model.getSnapGridIntervalDip();
	}

	/** Rounds a coordinate to the nearest grid line: with interval 20, 29 gives 20 and 31 gives 40. */
	public float snap(float value) {
		float interval = getInterval();
		return interval > 0 ? Math.round(value / interval) * interval : value;
	}

	public void drawSelection(Canvas canvas, float left, float top, float right, float bottom) {
		canvas.drawRect(left, top, right, bottom, selectionPaint);
	}

	/** Draws a small cross at every grid intersection. */
	public void drawGrid(Canvas canvas, int width, int height) {
		float interval = getInterval();
		if (interval <= 0) {
			return;
		}
		float arm = Math.max(1f, interval / 5f);
		for (float x = 0; x <= width; x += interval) {
			for (float y = 0; y <= height; y += interval) {
				canvas.drawLine(x - arm, y, x + arm, y, gridPaint);
				canvas.drawLine(x, y - arm, x, y + arm, gridPaint);
			}
		}
	}
}
