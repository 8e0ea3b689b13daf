/*
 * Drives a GraphSurfaceView's frames on its own thread and changes many of the view's shared
 * fields in place. After a half-second pause it loops while running is set. On each pass, once the
 * log is loaded, it locks the surface canvas and applies pending fling, zoom, restore and scroll
 * changes. It then draws the buffer and cursor line, plus the cursor values when settled, and
 * posts the canvas. When nothing is pending it blocks on the view's lock object until other code,
 * such as GraphScaleListener, notifies it.
 */
package com.elleren.widget;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class GraphRenderThread extends Thread {

	/**
	 * Starts false, so setRunning(true) must come before start(), or run ends after its initial
	 * pause. Clearing it only takes effect at the next loop test, so a thread blocked on the lock
	 * needs a notify as well.
	 */
	private boolean running = false;
	private long now;
	/**
	 * Time of the last needsRedraw poll; zero makes the first loaded frame poll at once.
	 */
	private long lastRedraw = 0;
	private final SurfaceHolder holder;
	final GraphSurfaceView graphView;

	public GraphRenderThread(GraphSurfaceView view, SurfaceHolder aHolder) {
		graphView = view;
		holder = aHolder;
	}

	public void run() {
		Canvas canvas = null;
		try {
			// Any exception here, including interruption, is ignored and rendering starts anyway.
			Thread.sleep(500);
		} catch (Exception e) {
		}
		while (running) {
			try {
				if (graphView.logLoaded) {
					// lockCanvas can return null; the five-second poll below still runs, but all
					// drawing is skipped.
					canvas = holder.lockCanvas();
					synchronized (holder) {
						now = System.currentTimeMillis();

						// Every five seconds any series item reporting needsRedraw sets restoring,
						// so resetToScrollPosition runs later in this same frame.
						if (now > lastRedraw + 5 * 1000) {
							for (AnimatedItem item : graphView.series) {
								if (item.needsRedraw()) {
									graphView.restoring = true;
								}
							}
							lastRedraw = now;
						}
						if (canvas != null) {
							if (!graphView.firstFrame) {
								GraphSurfaceView.initBuffer(graphView);
							}
							if (graphView.scrollOffset != 0) {
								// Flinging in progress
								graphView.scrollOffset /= 1.2F;
								graphView.viewWidthPx = graphView.scrollOffset;
							}
							// Only one of zoom, restore position or restoring is handled per
							// frame, in that priority.
							if (graphView.defaultPixelsPerSample != graphView.pixelsPerSample) {
								// Zooming in progress
								graphView.pixelsPerSample = graphView.defaultPixelsPerSample;
								GraphSurfaceView.redrawAroundCentre(graphView);
							} else if (graphView.restorePosition > 0) {
								GraphSurfaceView.resetToRestorePosition(graphView);
							} else if (graphView.restoring) {
								GraphSurfaceView.resetToScrollPosition(graphView);
								graphView.restoring = false;
							}
							// A positive shift moves forward and a negative one moves backward;
							// each branch calls requestSeek first and zeroes the shift afterwards,
							// so a shift is applied once.
							if (graphView.viewWidthPx > 0) {
								GraphSurfaceView.requestSeek(graphView);
								if (graphView.frontX < graphView.scrollX == GraphSurfaceView.forwardScrollIndex(graphView,
										graphView.scrollXEnd,
										graphView.viewWidthPx) > graphView.frontX == GraphSurfaceView.forwardScrollIndex(graphView,
										graphView.scrollXEnd,
										graphView.viewWidthPx) <= graphView.scrollX) {
									// Fetch the very front data which is now in view and
									// render it there
									GraphSurfaceView.scrollForward(graphView);
								} else {
									// Just reposition the graph.
									graphView.scrollX =
											GraphSurfaceView.forwardScrollIndex(graphView, graphView.scrollX,
													graphView.viewWidthPx);
									graphView.scrollXEnd =
											GraphSurfaceView.forwardScrollIndex(graphView, graphView.scrollXEnd,
													graphView.viewWidthPx);
								}
								graphView.viewWidthPx = 0;
							} else if (graphView.viewWidthPx < 0) {
								GraphSurfaceView.requestSeek(graphView);
								if (graphView.scrollXEnd < graphView.backX == GraphSurfaceView.backwardScrollIndex(graphView,
										graphView.scrollX,
										graphView.viewWidthPx) < graphView.backX == GraphSurfaceView.backwardScrollIndex(graphView,
										graphView.scrollX,
										graphView.viewWidthPx) > graphView.scrollXEnd) {
									// Fetch the very back data which is now in view and
									// render it there
									graphView.renderBackward(true);
								} else {
									// Just reposition the graph.
									graphView.scrollX =
											GraphSurfaceView.backwardScrollIndex(graphView, graphView.scrollX,
													graphView.viewWidthPx);
									graphView.scrollXEnd =
											GraphSurfaceView.backwardScrollIndex(graphView, graphView.scrollXEnd,
													graphView.viewWidthPx);
								}
								graphView.viewWidthPx = 0;
							}
							// The buffer is drawn before the cursor line so that the line is
							// painted over it.
							GraphSurfaceView.drawBufferOn(graphView, canvas);

							GraphSurfaceView.drawCursorLine(graphView, canvas);

							// Cursor values are drawn only when no fling or redraw is pending;
							// dirty records that they were drawn, and it keeps the loop below from
							// waiting.
							if (graphView.scrollOffset != 0 ||
									graphView.redrawPending) {
								graphView.dirty = false;
							} else {
								GraphSurfaceView.drawCursorValues(graphView, canvas);
								graphView.dirty = true;
							}

							graphView.restoring = false;
							// The scroll target is carried into the next frame as a horizontal
							// shift, at most a quarter view per frame so that the shifted view and
							// the span drawn for it fit in the ring buffer; the rest waits in
							// scrollTarget.
							int step = Math.max(-graphView.getWidth() / 4,
									Math.min(graphView.getWidth() / 4, graphView.scrollTarget));
							// With a width of 800 the cap is 200: a target of 500 gives a step of
							// 200 and leaves 300, while -50 is taken whole and leaves 0.
							graphView.viewWidthPx += step;
							graphView.scrollTarget -= step;
						}
					}
				}
			} finally {
				// Runs even if drawing throws, so the surface is never left locked.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
					canvas = null;
				}
			}

			// All six conditions must hold before blocking; an interrupt simply resumes the loop.
			if (graphView.scrollOffset == 0 &&
					graphView.viewWidthPx == 0 &&
					graphView.scrollTarget == 0 &&
					graphView.defaultPixelsPerSample == graphView.pixelsPerSample &&
					!graphView.redrawPending &&
					!graphView.dirty) {
				synchronized (graphView.lock) {
					try {
						graphView.lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	public void setRunning(boolean run) {
		running = run;
	}
}
