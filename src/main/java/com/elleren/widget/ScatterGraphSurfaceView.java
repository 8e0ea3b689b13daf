package com.elleren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elleren.datalog.DataLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scatter plot of a log: x against y, coloured by z, drawn by ScatterRenderThread. Pinch zooms,
 * a one-finger drag pans.
 */
public class ScatterGraphSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	volatile boolean redrawNeeded;
	volatile boolean surfaceReady;
	int graphWidth;
	int graphHeight;
	float offsetX;
	float offsetY;
	float scaleFactor = 1f;
	float focusX;
	float focusY;
	final Paint backgroundPaint = new Paint();
	final Paint axisPaint = new Paint();
	final Paint pointPaint = new Paint();
	final List<AxisConfig> axes = new ArrayList<AxisConfig>();
	int[] columns = new int[0];
	final double[][] samples = new double[512][64];
	final DataLogger dataSource = new DataLogger();
	private String zAxisTitle = "";
	private ScatterRenderThread renderThread;
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;

	public ScatterGraphSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(Color.BLACK);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setAntiAlias(true);
		axisPaint.setTextSize(12);
		pointPaint.setStrokeWidth(3f);
		for (int i = 0; i < 3; i++) {
			axes.add(new AxisConfig());
		}
		scaleDetector = new ScaleGestureDetector(context, new ScatterScaleListener(this));
		getHolder().addCallback(this);
	}

	public final void loadLog(String logFileName) {
		dataSource.loadLog(logFileName);
	}

	public final DataLogger getLogger() {
		return dataSource;
	}

	/**
	 * Takes each axis's channel by long name, its range from the log's min/max record and its
	 * decimals from the channel's format.
	 */
	public final void setAxes(String x, String y, String z) {
		String[] names = {x, y, z};
		columns = new int[3];
		for (int i = 0; i < 3; i++) {
			AxisConfig axis = axes.get(i);
			axis.index = Math.max(dataSource.indexOfChannel(names[i]), 0);
			axis.min = dataSource.getMin(axis.index);
			axis.max = dataSource.getMax(axis.index);
			if (axis.max <= axis.min) {
				axis.max = axis.min + 1;
			}
			String format = dataSource.getShortName(axis.index);
			int dot = format.indexOf('.');
			axis.precision = dot >= 0 && dot + 1 < format.length() && Character.isDigit(format.charAt(dot + 1))
					? format.charAt(dot + 1) - '0' : 0;
			columns[i] = axis.index;
		}
		zAxisTitle = z;
		redrawNeeded = true;
	}

	/**
	 * The z axis range: [0] min, [1] max.
	 */
	public final float[] getPlotValues() {
		return new float[]{axes.get(2).min, axes.get(2).max};
	}

	public final String getZAxisTitle() {
		return zAxisTitle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		scaleDetector.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = e.getX();
			lastY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && e.getPointerCount() == 1) {
			offsetX += e.getX() - lastX;
			offsetY += e.getY() - lastY;
			lastX = e.getX();
			lastY = e.getY();
			redrawNeeded = true;
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new ScatterRenderThread(this, holder);
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		graphWidth = width;
		graphHeight = height;
		surfaceReady = true;
		redrawNeeded = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		renderThread.setRunning(false);
		try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
	}
}
