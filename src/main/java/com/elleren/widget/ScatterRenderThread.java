/*
 * Renders a ScatterGraphSurfaceView while running is set, but only when redrawNeeded is raised and
 * the surface is ready. It applies the view's pan and pinch-zoom transform, then draws x and y
 * axes with ten labelled ticks each. Next it reads the data source in blocks of 64 records,
 * plotting x against y and colouring each point by the third axis. Clearing redrawNeeded after a
 * drawn frame idles the loop until a change such as ScatterScaleListener raises it again.
 */
package com.elleren.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.elleren.util.ByteUtils;

final class ScatterRenderThread extends Thread {

	final ScatterGraphSurfaceView view;
	boolean running = false;

	SurfaceHolder holder;

	void setRunning(boolean run) {
		// Taking the holder lock makes the change wait for any frame that is already drawing
		// inside its synchronized block.
		synchronized (holder) {
			running = run;
		}
	}

	public ScatterRenderThread(ScatterGraphSurfaceView view, SurfaceHolder aHolder) {
		this.view = view;
		holder = aHolder;
	}

	public void run() {

		Canvas canvas = null;
		while (running) {
			if (view.redrawNeeded) {
				try {
					if (view.surfaceReady) {
						canvas = holder.lockCanvas();
						synchronized (holder) {
							if (canvas != null) {
								// A 35-pixel margin is kept for labels; currentHeight is the y
								// position of the x axis. With graphWidth 500, rangeX is 430 and
								// ticks fall 43 apart.
								int currentWidth = view.graphWidth - 35;
								int currentHeight = view.graphHeight - 35;

								canvas.save();
								canvas.translate(view.offsetX, view.offsetY);
								canvas.scale(view.scaleFactor, view.scaleFactor, view.focusX, view.focusY);
								canvas.drawColor(0xff000000);
								canvas.drawRect(0f, 0f, view.getWidth(), view.getHeight(), view.backgroundPaint);

								float[] hsv = new float[3];
								// Pure red gives full saturation and value; only the hue is
								// changed for each point.
								Color.RGBToHSV(255, 0, 0, hsv);

								// Axis order is fixed: 0 is horizontal, 1 is vertical and 2 sets
								// the colour.
								AxisConfig xAxisCfg = view.axes.get(0);
								AxisConfig yAxisCfg = view.axes.get(1);
								AxisConfig zAxisCfg = view.axes.get(2);

								canvas.drawLine(35, currentHeight, view.graphWidth, currentHeight, view.axisPaint);

								int rangeX = currentWidth - 35, rangeY = currentHeight - 35;
								float xSpacing = rangeX / 10f;
								float xVal = (xAxisCfg.max - xAxisCfg.min) / 10f;
								// Ten ticks label min up to min plus nine tenths of the span.
								for (int loop = 0; loop < 10; loop++) {
									canvas.drawLine(loop * xSpacing + 35, currentHeight, loop * xSpacing + 35, currentHeight + 8, view.axisPaint);
									view.axisPaint.setTextAlign(Paint.Align.CENTER);
									canvas.drawText(ByteUtils.format(xAxisCfg.precision, xAxisCfg.min + loop * xVal), loop * xSpacing + 35,
											currentHeight + 8 + view.axisPaint.getTextSize(), view.axisPaint);
								}

								canvas.drawLine(35, 0, 35, currentHeight, view.axisPaint);
								float ySpacing = rangeY / 10f;
								float yVal = (yAxisCfg.max - yAxisCfg.min) / 10f;
								for (int loop = 0; loop < 10; loop++) {
									canvas.drawLine(35, currentHeight - loop * ySpacing, 27, currentHeight - loop * ySpacing, view.axisPaint);
									view.axisPaint.setTextAlign(Paint.Align.RIGHT);
									canvas.drawText(ByteUtils.format(yAxisCfg.precision, yAxisCfg.min + loop * yVal), 25,
											currentHeight - loop * ySpacing + (view.axisPaint.getTextSize() / 2f) - 2, view.axisPaint);
								}

								// Reading restarts at record 0 and moves forward by each block
								// read; a block shorter than 64, including an empty one, ends the
								// loop.
								int samplesProcessed = 0, samplesRead;
								do {
									view.dataSource.setRecordIndex(samplesProcessed);
									samplesRead = view.dataSource.readValues(view.columns, view.samples,
											64);

									for (int loop = 0; loop < samplesRead; loop++) {
										// Values map linearly into the plot area, e.g. with min 0,
										// max 100 and rangeX 430, a value of 50 lands at 35 + 215
										// = 250; y is subtracted because canvas y grows downward.
										float xval = (float) (35 + ((view.samples[xAxisCfg.index][loop] - xAxisCfg.min) * (rangeX / (xAxisCfg.max - xAxisCfg.min))));
										float yval = (float) (currentHeight - ((view.samples[yAxisCfg.index][loop] - yAxisCfg.min) * (rangeY / (yAxisCfg.max - yAxisCfg.min))));
										// Hue runs from 240 (blue) at zMin down to 1 (red) at
										// zMax; a midpoint gives 120.5, which is green.
										hsv[0] = 240f - (float) (view.samples[zAxisCfg.index][loop] - zAxisCfg.min) * (239f / (zAxisCfg.max - zAxisCfg.min));
										int color = Color.HSVToColor(hsv);
										view.pointPaint.setColor(color);
										canvas.drawPoint(xval, yval, view.pointPaint);
									}
									samplesProcessed += samplesRead;
								} while (samplesRead == 64);
								canvas.restore();

								// Cleared only after a full draw; if the surface or canvas is
								// unavailable, the flag stays set and the loop tries again.
								view.redrawNeeded = false;

							}
						}
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
						canvas = null;
					}
				}

			}
		}
	}
}
