package com.elleren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Legend of the scatter plot's colour axis: the hue runs from 240 (blue) at the bottom, the axis
 * minimum, to 1 (red) at the top, as ScatterRenderThread colours the points.
 */
public class ZAxisGradientView extends View {
	private float min;
	private float max;
	private String title = "";
	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint();

	public ZAxisGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12);
	}

	public final void setRange(float min, float max, String title) {
		this.min = min;
		this.max = max;
		this.title = title;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text = textPaint.getTextSize();
		float top = text * 2.5f;
		float bottom = getHeight() - text * 1.5f;
		float[] hsv = {0f, 1f, 1f};
		for (int y = (int) top; y < bottom; y++) {
			hsv[0] = 1f + 239f * (y - top) / (bottom - top);
			barPaint.setColor(Color.HSVToColor(hsv));
			canvas.drawLine(0, y, getWidth() / 2f, y, barPaint);
		}
		canvas.drawText(title, 0, text, textPaint);
		canvas.drawText(String.valueOf(max), 0, top - text / 2, textPaint);
		canvas.drawText(String.valueOf(min), 0, getHeight() - 2, textPaint);
	}
}
