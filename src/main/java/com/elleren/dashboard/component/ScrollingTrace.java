package com.elleren.dashboard.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elleren.channel.Channel;
import com.elleren.ecu.lookup.OutputRegistry;
import com.elleren.status.AssetEntry;

/**
 * Takes a set of live data values received from the ECU and plots them on the trace canvas. The live data might change
 * at a slower rate than the canvas is being refreshed, so a new path segment is only committed to the trace buffer once
 * enough time has passed to advance the trace by more than 7 pixels (10ms per pixel).
 */
public final class ScrollingTrace {
	/**
	 * Minimum advance in pixels before a segment is committed. At 10 ms per pixel that is just
	 * over 70 ms.
	 */
	private static final float SCROLL_STEP_THRESHOLD = 7;
    private final int width;
    private final int height;
    private final int bitmapWidth;
    private final Paint linePaint;
    private final Paint clearPaint;
    private final Path path;
    private final Bitmap buffer;
    private final Canvas bufferCanvas;
    private final float pixelScale;
    private final float timeScale = 10.0f;
    private final Paint fillPaint;
    private transient Channel valueSource;
    private AssetEntry variable;
    private long lastUpdateTime;
    private float previousY;
    private float currentX;
    private float scrollOffset;

    public ScrollingTrace(int width, int height, AssetEntry variable, int colour) {
        this.variable = variable;
        this.width = width;
        this.height = height;
        // Look up the output channel supplying the live values
        valueSource = OutputRegistry.INSTANCE.obtainOutput(this.variable.getChannelName());

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);
        linePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        path = new Path();

        // Extra pixels on the buffer to allow for wrap-around.
        bitmapWidth = this.width + 21;
        buffer = Bitmap.createBitmap(bitmapWidth, this.height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        lastUpdateTime = System.currentTimeMillis();
        // Keeps one stroke width of margin at top and bottom. Example: height 100, stroke 1, range
        // 0 to 49 gives 98 / 49 = 2 pixels per unit.
        pixelScale = (this.height - (this.linePaint.getStrokeWidth() * 2)) / (this.variable.getMax().getValue() - this.variable.getMin().getValue());

        setColour(colour);
    }

	public final void setColour(int colour) {
        linePaint.setColor(colour);

        // initialise a gradient to use as the fill for the area under the
        // trace
        int upperColour = (colour & 0x00FFFFFF) | 0x70000000;
        // The fill fades from alpha 0x70 under the line to fully transparent at the bottom.
        int lowerColour = (upperColour & 0x00FFFFFF);
		LinearGradient gradient = new LinearGradient(0, 0, 0, height, upperColour, lowerColour, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
    }

	protected final void draw(Canvas canvas) {
        if (valueSource != null) {
            // Prepare the coordinates for trace. Reverse the y coordinates
            // because the plot value increases from
            // the bottom of the viewport
            float y = height - linePaint.getStrokeWidth() - ((valueSource.getValue() - variable.getMin().getValue()) * pixelScale);
            long currentTime = System.currentTimeMillis();
            long timeElapsed = currentTime - lastUpdateTime;
			// Example: 85 ms since the last commit gives x = 8.5, which is over the threshold.
			float x = timeElapsed / timeScale; // 10ms per pixel

			if (x > SCROLL_STEP_THRESHOLD) {
				// Incremental scrolling: the new segment is committed to the
				// trace buffer, wrapping around when the bitmap runs out.

                // Connect the last point on the path to the current point.
                path.lineTo(x, y);

                // Clear the bitmap area that will contain the new trace points.
                // Save the canvas state before applying the transformation
                bufferCanvas.save();
				// scrollOffset is where the committed trace ends in the buffer. Path x coordinates
				// are relative to it.
				bufferCanvas.translate(scrollOffset, 0);
				// Clear the area for the new segment
				bufferCanvas.drawRect(SCROLL_STEP_THRESHOLD, 0, x + SCROLL_STEP_THRESHOLD, height, clearPaint);
                // Run out of buffer space. Wrap...
                if (scrollOffset + x + SCROLL_STEP_THRESHOLD >= buffer.getWidth()) {
                    bufferCanvas.drawRect(buffer.getWidth() * -1 + SCROLL_STEP_THRESHOLD, 0, (buffer.getWidth() * -1) + x + SCROLL_STEP_THRESHOLD, height,
                            clearPaint);
                }

				// Draw the line which may partially overlap the cleared area.
                bufferCanvas.drawPath(path, linePaint);
                // When the segment crosses the buffer's right edge, it is drawn again shifted one
                // buffer width left, so the part past the edge lands at the start.
                if (scrollOffset + x >= buffer.getWidth()) {
					// Draw the overflow part of the line at beginning of
                    // the bitmap
                    bufferCanvas.translate(buffer.getWidth() * -1, 0);
                    bufferCanvas.drawPath(path, linePaint);
                    bufferCanvas.translate(buffer.getWidth(), 0);
				}

				// Construct the fill shape
                path.rLineTo(0, height - y);
                path.rLineTo(-x, 0);
                path.close();
                bufferCanvas.drawPath(path, fillPaint);

                if (scrollOffset + x >= buffer.getWidth()) {
                    // Draw the overflow part of the fill at beginning of
                    // the bitmap
                    bufferCanvas.translate(buffer.getWidth() * -1, 0);
                    bufferCanvas.drawPath(path, fillPaint);
					// Pulled back by one buffer width before x is added. This keeps scrollOffset
					// inside the buffer after a wrap.
					scrollOffset -= buffer.getWidth();
                }

                // Drawing is complete. Update state for next run.
				scrollOffset += x;

				// Restore back to the untranslated state
                bufferCanvas.restore();

				// Start fresh.
                path.rewind();

                // Set the first x-coord/y-coord pair to be the new starting
                // point for the trace
                path.moveTo(0, y);

                // Record this as the last time the traces were updated.
                lastUpdateTime = currentTime;
                // currentX is the right end of the visible trace in buffer coordinates.
                currentX = scrollOffset;
            } else {
                // Only draw when we have new data point to draw. No point
                // redrawing trace with same data.
                if (y != previousY) {
                    // Below the threshold, points only extend the pending path. Nothing is written
                    // to the buffer until the next commit.
                    path.lineTo(x, y);
                }

                currentX = scrollOffset + x;
            }
            previousY = y;
        }
		// The x coordinate of the starting line segment of the path moves to
		// the right as the incremental scrolling plays out.
		// We only visualise the actual number of pixels of we have in the
		// viewport.
		canvas.save();
        canvas.clipRect(1, -10, width - 7, height + 10);
        // Before the trace has filled the viewport, only currentX pixels exist, and they are drawn
        // right-aligned.
        float offset = Math.min(currentX, width);
		// The fractional part shifts the destination left by a sub-pixel amount, so scrolling is
		// smooth even though the source rectangle is whole pixels. Example: currentX 123.4 gives
		// 0.4.
		float fragment = currentX - ((int) currentX);
		// Draw the part of the buffer that is currently within the visible
		// portion of the buffer.
		canvas.drawBitmap(buffer, new Rect((int) (currentX - offset), 0, (int) currentX, height), new RectF((int) (width - offset ) - fragment, 0, width - fragment, height), null);

		// The bitmap has wrapped around at the right most edge of the
		// viewport.
		// Draw the part of the bitmap at the beginning of the buffer
		if (width - (int) currentX > 0) {
			canvas.drawBitmap(
					buffer,
					new Rect(buffer.getWidth() - (width - (int) currentX), 0, buffer.getWidth(), height),
					new RectF(-fragment, 0, width - (int) currentX - fragment, height), null);
		}
        canvas.restore();
    }

    public final float getCurrentValue() {
        // Returns 0 when there is no value source.
        return valueSource != null ? valueSource.getValue() : 0;
    }
}
