/*
 * Shows one square drawable for each page of a ViewPager, with a filled dot sliding beneath them
 * and an "n of total" label in the bottom-right corner. setViewPager makes this view the pager's
 * page-change listener and calls rebuildDrawables, which sizes the drawables and the dot from the
 * current view size. Scroll callbacks move the dot and invalidate the view. Because
 * setOnPageChangeListener holds a single listener, other code receives page events through
 * setPageListener, and every callback forwards to it.
 */
package com.elleren.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dtadroid.pro.R;

import java.util.ArrayList;

/**
 * Draws a Drawable for each page in a view pager, with a dot marking the current position and
 * the current page number.
 * 
 */
public class DrawablePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Distance between drawable origins, measured in radii; a radius of 20 gives a pitch of 60 px.
	 */
	private final float spacing = 3f;

	private ArrayList<Drawable> drawables;

	private int currentPage;
	/**
	 * Half the view height, set in rebuildDrawables and zero until then; the dot therefore fills
	 * the full height.
	 */
	private float radius;
	private float currentX;
	/**
	 * Left offset that centres the row; it is applied before both the dot and the drawables are
	 * drawn.
	 */
	private float originX;

	private Paint dotPaint;
	private Paint textPaint;

	private final Context context;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;

	public DrawablePageIndicator(Context context) {
		this(context, null);
	}

	public DrawablePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public DrawablePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(getResources().getColor(R.color.drawable_page_indicator_dot_colour));
		dotPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(getResources().getColor(R.color.drawable_page_indicator_text_colour));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawables != null && drawables.size() > 0) {

			canvas.save();
			canvas.translate(originX, 0);
			// The dot is drawn first so that the drawables paint over it.
			canvas.drawCircle(currentX, radius, radius, dotPaint);

			for (int loop = 0; loop < drawables.size(); loop++) {
				Drawable image = drawables.get(loop);
				image.draw(canvas);
				canvas.translate((int) (radius * spacing), 0);
			}

			canvas.restore();

			// Drawn after restore, so it is right-aligned to the untranslated bottom-right corner,
			// e.g. "1 of 4" on the first of four pages.
			canvas.drawText((currentPage + 1) + " of " + drawables.size(), getWidth(), getHeight(), textPaint);
		}
	}

	public void setPageListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	// Page change events are forwarded to the listener
	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		// Interpolates between dot slots, e.g. radius 20, position 1 and offset 0.5 give 20 + 60 +
		// 30 = 110.
		currentX = radius + position * spacing * radius;
		currentX += radius * spacing * positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
		// No invalidate here; the new number appears on the next draw, such as the one
		// onPageScrolled triggers.
		currentPage = position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int height) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(height);
		int heightSize = MeasureSpec.getSize(height);

		// Defaults to 100 by 100 unless the parent fixes a size; AT_MOST only lowers it, e.g. a
		// limit of 60 gives 60.
		int chosenWidth = 100;
		int chosenHeight = 100;

		if (widthMode == MeasureSpec.EXACTLY) {
			chosenWidth = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			chosenWidth = Math.min(chosenWidth, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			chosenHeight = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			chosenHeight = Math.min(chosenHeight, heightSize);
		}

		setMeasuredDimension(chosenWidth, chosenHeight);
	}

	/**
	 * The <code>ViewPager</code> this view should track.
	 * 
	 * @param view
	 *            the <code>ViewPager</code> this view will track, which must have had its adapter
	 *            set.
	 */

	public void setViewPager(ViewPager view) {
		if (viewPager != view) {
			if (viewPager != null) {
				// Detaches from the previous pager so it stops calling this view.
				viewPager.setOnPageChangeListener(null);
			}
			if (view == null) {
				viewPager = null;
			} else {
				// Checked up front because rebuildDrawables reads the adapter's page count.
				if (view.getAdapter() == null) {
					throw new IllegalStateException("ViewPager does not have adapter instance.");
				}
				viewPager = view;
				view.setOnPageChangeListener(this);
			}
			rebuildDrawables();
		}
	}

	/**
	 * Queries the viewpager's associated DrawableAdapter for a Drawables for each page, scales it
	 * to fit the size of the view and place that Drawable in an Array List
	 */
	public void rebuildDrawables() {

		drawables = new ArrayList<Drawable>();

		if (viewPager != null) {

			// The adapter must be a DrawableAdapter, or this cast throws ClassCastException.
			DrawableAdapter adapter = (DrawableAdapter) viewPager.getAdapter();

			int images = adapter.getCount();
			for (int loop = 0; loop < images; loop++) {
				Drawable image = adapter.getDrawable(loop, context);
				// Uses the current size; before layout both sides are zero, which leaves the
				// drawables with empty bounds and a zero radius.
				int side = Math.min(getWidth(), getHeight());
				image.setBounds(0, 0, side, side);
				drawables.add(image);
			}

			currentX = getHeight() / 2;
			radius = getHeight() / 2;

			// For example, with width 300, height 40 and four pages, (300 - 180) / 2 - 20 = 40, so
			// the row spans 40 to 260 with equal margins.
			originX = ((getWidth() - (spacing * radius * (drawables.size() - 1))) / 2) - radius;
		}

		// If there's only 1 page, don't display any dots
		if (drawables.size() == 1) {
			// With a single page nothing is drawn, including the label, since onDraw needs a
			// non-empty list.
			drawables.clear();
		}

		invalidate();
	}

}
