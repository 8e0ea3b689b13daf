package com.elleren.dashboard.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.DebugFlags;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardFragment;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A horizontally swiped view of dashboard pages. scrollOffset is in pixels and is positive when
 * the current page is dragged right, towards the previous page.
 */
public class PagerView extends View implements SharedPreferences.OnSharedPreferenceChangeListener
{

	static final String TAG = PagerView.class.getName();

	final Scroller scroller;
	int scrollOffset;

	/** The pages in our application. */
	ArrayList<DashboardPage> pages;

	/** The index of the current page. */
	int currentPage = 0;

	/** The index of the target page. */
	int targetPage = 0;

	/** The first page index. */
	private final int minPage = 0;
	
	/** Gesture detector for flinging between pages. */
	private final GestureDetector gestureDetector;

	private float lastTouchX;
	private boolean dragging;
	private float downX;
	private final int touchSlop;
	private int viewWidth;
	private int viewHeight;
	private final DashboardFragment bitmapCallback;

	private DashboardController controller;

	/** The thread we use to trigger refresh at a set rate. */
	private Thread frameThread;

	public int halfWidth;

	// Settings
	/** The rate at which the view content should redraw. */
	AtomicInteger frameRateCap;

    private final Paint overlayPaint;

    private final Paint debugPaint;

	// Stats
	/** The current rendering rate. */
	private long fps = 0;
	/** The time at which we started the current measurement. */
	private long fpsSampleStart = 0;
	/** The frames rendered since the start of the current measurement. */
	private int frameCount = 0;
    private long now;

	public PagerView(Context context, DashboardController controller, DashboardFragment bitmapCallback)
	{
		super(context);

		this.controller = controller;
		this.bitmapCallback = bitmapCallback;
		this.controller.selectPage(currentPage);
        
		debugPaint = new Paint();
		debugPaint.setTextSize(50);
		debugPaint.setColor(Color.GREEN);

		// Fling detector
		gestureDetector = new GestureDetector(ElleRenApplication.getInstance(), new FlingListener(this));
		scroller = new Scroller(ElleRenApplication.getInstance(), new DecelerateInterpolator(1.2f));
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scrollOffset = 0;

		overlayPaint = new Paint();
		overlayPaint.setColor(Color.WHITE);
		overlayPaint.setStyle(Paint.Style.FILL);
		setBackgroundColor(Color.TRANSPARENT);

		// Set up the Frame Rate regulation thread
		restartFrameLoop();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{

		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.getInstance().debug("Pager onSizeChanged " + w + " " + h + " " + oldw+ " " + oldh);

		// Zero sizes are ignored, so pages are never built with empty dimensions.
		if ( w > 0 && h > 0) {
			viewWidth = w;
			viewHeight = h;
			halfWidth = viewWidth / 2;
	
			buildPages();
	
			controller.setAuthorSize(viewWidth, viewHeight);
		}
	}

	private void buildPages() {

		pages = new ArrayList<DashboardPage>();
		int index = 0;
		for (com.elleren.dashboard.controller.DashboardPage page : controller.getActivePages()) {
			DashboardPage pageControl = new DashboardPage(viewWidth, viewHeight, page, index);
			pages.add(pageControl);
            index++;
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow()");
		AppSettings.registerListener(this);
		restartFrameLoop();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow()");
		AppSettings.unregisterListener(this);
		if (frameThread != null) {
			frameThread.interrupt();
			frameThread = null;
		}
	}

	/**
	 * Recycle the resources of each page.
	 */
	public final void releasePages()
	{
		if (pages != null) {
			for (DashboardPage page : pages) {
				page.freeResources();
			}
		}
	}

	/**
	 * Sets up the frame rate cap thread and callback timer.
	 */
	private void restartFrameLoop() {

		// Read the current rate regulation preference
		frameRateCap = new AtomicInteger();
		try {
			// A non-numeric preference gives 0. That means no cap: onDraw invalidates every frame
			// and no regulator thread runs.
			frameRateCap.set(Integer.valueOf(AppSettings.getString(R.string.prefkey_framerate_cap)));
		} catch (NumberFormatException e) {
			frameRateCap.set(0);
		}

		if (frameRateCap.get() != 0) {
			// A running regulator thread is kept, so a second one is never started.
			if (frameThread == null) {
				FrameRateRegulator frameRegulator = new FrameRateRegulator(this);
				frameThread = new Thread(frameRegulator);
				// The thread is a daemon, so it does not keep the process alive.
				frameThread.setDaemon(true);
				frameThread.start();
			}
		} else {
			if (frameThread != null) {
				frameThread.interrupt();
			}
			frameThread = null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		String frameKey = getResources().getString(R.string.prefkey_framerate_cap);
		if (key != null && key.equals(frameKey)) {
			restartFrameLoop();
		}
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final void setCurrentPage(int value) {
		currentPage = value;
		controller.selectPage(currentPage);
	}

	/**
	 * Regenerate the pages.
	 */
	public final void createDashboardPages()
    {
        Log.d(TAG, "createDashboardPages");
		buildPages();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Redraws are continuous with no cap and throughout any drag or scroll animation.
		// Otherwise onDraw does not schedule the next frame itself.
		if (frameRateCap.get() == 0 || !scroller.isFinished() || scrollOffset != 0) {
			invalidate();
		}

		frameCount++;
		if (canvas != null && pages.size() > 0) {
			now = System.currentTimeMillis();
			if (now > fpsSampleStart + 2000) {
				// fps is averaged over windows longer than 2 s using integer maths. For example,
				// 130 frames over 2600 ms gives 1000 * 130 / 2600 = 50.
				fps = 1000 * frameCount / (now - fpsSampleStart);
                fpsSampleStart = now;
				frameCount = 0;
			}

			int offset = scrollOffset;
			// While the scroller runs, its position replaces the drag offset and the drag offset
			// is cleared.
			if (scroller.computeScrollOffset()) {
				offset = scroller.getCurrX();
				scrollOffset = 0;
				if (scroller.isFinished()) {
                    // Just arrived on our target page, set the current page to the target
                    offset = 0;
                    currentPage = targetPage;
                    controller.selectPage(currentPage);
                }
			}

			if (offset != 0 && pages != null && pages.size() > currentPage) {

				// Two page draw is active - disable the back buffering
				bitmapCallback.setBackgroundBitmap(null);

				canvas.save();

				if (offset > 0) {
					canvas.translate(offset, 0);
					// With width 1000 and offset 300, columns 0-700 of the current page land at x
					// 300 and columns 700-1000 of the previous page land at x 0.
					pages.get(currentPage).draw(canvas, 0, getWidth() - offset);

					if (currentPage > 0) {
						canvas.translate(-getWidth(), 0);
						pages.get(currentPage - 1).draw(canvas, getWidth() - offset, offset);
					}
				} else {
					canvas.translate(offset, 0);
					// With width 1000 and offset -300, columns 300-1000 of the current page land
					// at x 0 and columns 0-300 of the next page land at x 700.
					pages.get(currentPage).draw(canvas, -offset, getWidth() + offset);

					if (currentPage < pages.size() - 1) {
						canvas.translate(getWidth(), 0);
						pages.get(currentPage + 1).draw(canvas, 0, -offset);
					}
				}

				canvas.restore();
			} else {
				// Simple draw - may use cached bitmap
				pages.get(currentPage).drawWithCallback(canvas, 0, getWidth(), bitmapCallback);
				// The controller overlay is drawn only when no two-page draw is in progress.
				if (controller.isActive()) {
					controller.draw(canvas, viewWidth, viewHeight);
				}
			}
			if (DebugFlags.getDebuggable()) {
				canvas.drawText(fps + " (" + frameRateCap + ") ", 10f, 30f, overlayPaint);
			}
		}
	} // End - draw

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Events that the gesture detector handles, such as a fling, skip the drag logic below.
		if (gestureDetector.onTouchEvent(e)) {
			return true;
		}

		switch (e.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = e.getRawX();
				downX = lastTouchX;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(downX - e.getRawX()) > touchSlop) {
					dragging = true;
				}

				if (dragging) {

					scrollOffset += (int) (e.getRawX() - lastTouchX);
					lastTouchX = e.getRawX();

					if (scrollOffset > 0 && currentPage == minPage || scrollOffset < 0
							&& currentPage == pages.size() - 1) {
						// We hit the end stop so reset the offset so we do not need to absorb the input to get back to the visible controls
						scrollOffset = 0;
					} else {
						// Crossing a full width switches pages during the drag and folds the
						// offset back, but only when no animation is running. For example, width
						// 1000 and offset 1050 becomes 50 on the previous page.
						if (scrollOffset >= getWidth()) {
							if (scroller.isFinished()) {
								scrollOffset -= getWidth();
								currentPage--;
								controller.selectPage(currentPage);
							}
						} else if (scrollOffset <= -getWidth()) {
							if (scroller.isFinished()) {
								scrollOffset += getWidth();
								currentPage++;
								controller.selectPage(currentPage);
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, less than half a width springs back to the current page. Otherwise
				// the scroll completes to the neighbour, which onDraw makes current when the
				// scroller finishes. For example, width 1000 and offset 600 scrolls the remaining
				// 400.
				if (scroller.isFinished()) {
					if (scrollOffset > 0) {
						if (scrollOffset < getWidth() / 2) {
							// Back to current
							targetPage = currentPage;
							scroller.startScroll(scrollOffset, 0, -scrollOffset, 0);
						} else {
							// Back to the previous frame
							targetPage = currentPage - 1;
							scroller.startScroll(scrollOffset, 0, (getWidth() - scrollOffset), 0);
						}
					} else if (scrollOffset < 0) {
						if (scrollOffset > -getWidth() / 2) {
							// Back to current
							targetPage = currentPage;
							scroller.startScroll(scrollOffset, 0, -scrollOffset, 0);
						} else {
							// Back to the next frame
							targetPage = currentPage + 1;
							scroller.startScroll(scrollOffset, 0, (-getWidth() - scrollOffset), 0);
						}
					}
				}
				break;
			default:
				break;
		}

		return true;
	}
}
