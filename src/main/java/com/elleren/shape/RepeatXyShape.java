package com.elleren.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Preview of an indicator layout: rows x columns cells, each drawn as a rectangle with a small gap.
 */
public class RepeatXyShape extends Shape {

	private final int rows;
	private final int columns;

	public RepeatXyShape(byte rows, byte columns) {
		this.rows = Math.max(1, (int) rows);
		this.columns = Math.max(1, (int) columns);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float cellWidth = getWidth() / columns;
		float cellHeight = getHeight() / rows;
		float gap = Math.min(cellWidth, cellHeight) / 8f;
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				canvas.drawRect(column * cellWidth + gap, row * cellHeight + gap, (column + 1) * cellWidth - gap,
						(row + 1) * cellHeight - gap, paint);
			}
		}
	}
}
