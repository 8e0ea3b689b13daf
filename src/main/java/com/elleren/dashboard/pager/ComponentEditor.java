package com.elleren.dashboard.pager;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.elleren.dashboard.persistence.DashboardModel;

/**
 * The page's lighting overlay, drawn over the background: a light spot at the top centre and a
 * gradient darkening towards the bottom. Both strengths run from 0 (off) to 100 and are stored in
 * the page model.
 */
public final class ComponentEditor {

	private final DashboardModel model;
	private final Paint paint = new Paint();
	private final Rect bounds = new Rect();

	public ComponentEditor(DashboardModel model) {
		this.model = model;
	}

	public int getLightSpot() {
		return model.getLightSpot();
	}

	public void setLightSpot(int lightSpot) {
		model.setLightSpot(lightSpot);
	}

	public int getLightGradient() {
		return model.getLightGradient();
	}

	public void setLightGradient(int lightGradient) {
		model.setLightGradient(lightGradient);
	}

	public void setBounds(Rect rect) {
		bounds.set(rect);
	}

	public void draw(Canvas canvas) {
		if (bounds.isEmpty()) {
			return;
		}
		if (model.getLightSpot() > 0) {
			int alpha = Math.min(255, model.getLightSpot() * 255 / 100);
			paint.setShader(new RadialGradient(bounds.exactCenterX(), bounds.top, Math.max(bounds.width(), 1),
					(alpha << 24) | 0xFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(bounds, paint);
		}
		if (model.getLightGradient() > 0) {
			int alpha = Math.min(255, model.getLightGradient() * 255 / 100);
			paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, 0x00000000, alpha << 24,
					Shader.TileMode.CLAMP));
			canvas.drawRect(bounds, paint);
		}
		paint.setShader(null);
	}
}
