/*
 * Draws an editing overlay on a dashboard: a grid of cross bitmaps every gridSpacing pixels, four
 * tinted markers at the corners of a drop site, a rounded outline around a selected area, a resize
 * icon, dashed lines marking the left and right edge bands, and a prompt bar along the bottom.
 * Coordinate fields holding -1 switch their layer off, so onDraw paints only what has been set.
 * The constructors read strings and dimensions first, then initPaints builds the paints from them.
 * onSizeChanged keeps the edge-band rectangles matched to the view's size.
 */
package com.elleren.dashboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;

public class DashSnapGridView extends View {

	private int originX = 0;
	private int originY = 0;
	private int viewWidth;
	/**
	 * Pixel distance between grid crosses on both axes; columns start at gridSpacing, so none is
	 * drawn at x = 0, while rows start at y = 0.
	 */
	private int gridSpacing = 20;
	private Paint gridPaint;
	private Paint markerPaint;
	
	/**
	 * A value of -1 in either coordinate hides the resize icon; otherwise the pair gives its
	 * top-left corner.
	 */
	private int iconX = -1;
	private int iconY = -1;
	/**
	 * Edges of the selection outline, together with selectLeft, which alone is tested for -1 to
	 * tell whether there is a selection.
	 */
	private int selectTop;
	private int selectRight;
	private int selectBottom;
	private Paint gridIconPaint;
	private Paint dashedLinePaint;
	/**
	 * Bands edgeWidth pixels wide down the left and right sides; onDraw invalidates them whenever
	 * it clears the resize and move flags.
	 */
	private Rect leftEdgeRect;
	private Rect rightEdgeRect;
	private Bitmap resizeIcon;

	private int snapThreshold = 30;
	private boolean resizeActive;
	private boolean moveActive;
	private Paint fadePaint;
	private Paint outlinePaint;
	private Paint bandFillPaint;
	private Paint promptBarPaint;
	private boolean gridHidden;
	private AlphaAnimation pulseAnimation;
	private Transformation animationTransform;
	private Rect clipBounds;
	private boolean touchActive;
	private int edgeWidth;
	private boolean showEdgeBands;
	private Paint promptTextPaint;
	private Bitmap gridCrossIcon;
	private int selectLeft;
	private boolean promptVisible;
	private final String promptText;
	private final String clipWarning;
	/**
	 * Corners of the drop site; markerX1 set to -1 hides all four markers, and the other three
	 * coordinates are not checked.
	 */
	private int markerY2;
	private int markerX2;
	private int markerY1;
	private int markerX1;
	
	private final float outlineStrokeWidth;
	private final float outlineCornerRadius;
	private final float keepoutTextSize;
	private final float promptBarHeight;
	private final float promptTextStroke;
	private float displayScale;

	public DashSnapGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchActive = false;
		this.edgeWidth = 10;
		this.selectLeft = -1;
		this.markerX1 = -1;
		this.clipWarning = "May clip in opposite orientation";
		
		// These final fields are set before initPaints runs because the prompt text paint takes
		// its stroke and text size from them, and the outline paint takes its stroke width.
		this.promptText = getResources().getString(R.string.tap_where_to_add);
		this.outlineStrokeWidth = getResources().getDimension(R.dimen.outline_band_stroke_width);
		this.outlineCornerRadius = getResources().getDimension(R.dimen.outline_band_corner_radius);
		this.keepoutTextSize = getResources().getDimension(R.dimen.keepout_area_text_size);
		this.promptBarHeight = getResources().getDimension(R.dimen.dash_overlay_prompt_bar_height);
		this.promptTextStroke = getResources().getDimension(R.dimen.dash_overlay_text_stroke);
		
		this.displayScale = 1.0f;
		
		initPaints();
	}

	public DashSnapGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.touchActive = false;
		this.edgeWidth = 10;
		this.selectLeft = -1;
		this.markerX1 = -1;
		this.clipWarning = "May clip in opposite orientation";
		
		this.promptText = getResources().getString(R.string.tap_where_to_add);
		this.outlineStrokeWidth = getResources().getDimension(R.dimen.outline_band_stroke_width);
		this.outlineCornerRadius = getResources().getDimension(R.dimen.outline_band_corner_radius);
		this.keepoutTextSize = getResources().getDimension(R.dimen.keepout_area_text_size);
		this.promptBarHeight = getResources().getDimension(R.dimen.dash_overlay_prompt_bar_height);
		this.promptTextStroke = getResources().getDimension(R.dimen.dash_overlay_text_stroke);
		
		this.displayScale = 1.0f;
		
		initPaints();
	}
	
	private void initPaints() {
		this.gridPaint = new Paint();
		this.promptBarPaint = new Paint();
		promptBarPaint.setStyle(Style.FILL);
		promptBarPaint.setColor(0x10ffffff);
		promptBarPaint.setAntiAlias(true);
		this.promptTextPaint = new Paint();
		promptTextPaint.setStyle(Style.FILL);
		promptTextPaint.setColor(0xbfffffff);
		promptTextPaint.setStrokeWidth(this.promptTextStroke);
		promptTextPaint.setAntiAlias(true);
		promptTextPaint.setTextSize(keepoutTextSize);
		promptTextPaint.setTextAlign(Align.CENTER);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setColor(0xbfff0000);
		gridPaint.setStrokeWidth(0.5f);
		gridPaint.setAntiAlias(true);
		markerPaint = new Paint(0xff00ff00);
		// The filter multiplies each colour channel of the marker bitmap by one value and adds
		// another, tinting the drop-site crosses apart from the plain grid crosses drawn with
		// gridIconPaint.
		ColorFilter filter = new LightingColorFilter(0xff929a, 0x000001);
		markerPaint.setColorFilter(filter);

		markerPaint.setAlpha(160);
		
		clipBounds = new Rect();

		this.gridIconPaint = new Paint();
		
		this.outlinePaint = new Paint();
		this.outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint.setColor(0x403299bb);
		this.outlinePaint.setStrokeWidth(this.outlineStrokeWidth);
		this.outlinePaint.setAntiAlias(true);
		
		this.bandFillPaint = new Paint();
		this.bandFillPaint.setStyle(Paint.Style.FILL);
		this.bandFillPaint.setColor(0x20e9e9e9);
		this.bandFillPaint.setAntiAlias(true);
		
		this.dashedLinePaint = new Paint();
		this.dashedLinePaint.setColor(getResources().getColor(R.color.keepout_dashed_line));
		this.dashedLinePaint.setStyle(Style.STROKE);
		this.dashedLinePaint.setStrokeWidth(1);
		PathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 0);
		this.dashedLinePaint.setPathEffect(effects);

		this.resizeIcon = BitmapFactory.decodeResource(ElleRenApplication.getInstance()
				.getResources(), R.drawable.resize_icon_40px);

		this.gridCrossIcon = BitmapFactory.decodeResource(ElleRenApplication.getInstance()
				.getResources(), R.drawable.grid_cross_2);


		// Before layout getWidth and getHeight return 0, so onSizeChanged rebuilds these
		// rectangles with the real size.
		this.leftEdgeRect = new Rect(0, 0, edgeWidth, getHeight());
		this.rightEdgeRect = new Rect(getWidth() - edgeWidth, 0, getWidth(),
				getHeight());
		
		this.fadePaint = new Paint();
		fadePaint.setStyle(Style.FILL);
		fadePaint.setColor(0x50ff0f00);
		fadePaint.setAntiAlias(true);
		this.gridHidden = false;
		this.pulseAnimation = new AlphaAnimation(0.11f, 0.4f);
		animationTransform = new Transformation();
		animationTransform.setAlpha(0.0f);
		this.promptVisible = false;
		
		// Draws this view in a software layer; setLayerType exists only from API level 11, hence
		// the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.leftEdgeRect = new Rect(0, 0, edgeWidth, getHeight());
		this.rightEdgeRect = new Rect(viewWidth - edgeWidth, 0, viewWidth,
				getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		gridIconPaint.setAlpha(80);
		canvas.getClipBounds(clipBounds);
		// False only when every side of the clip is 0; in that case no grid point is skipped for
		// lying outside the clip, otherwise points outside it are skipped.
		boolean viewObscured = !(clipBounds.bottom == 0 && clipBounds.top == 0 && clipBounds.left == 0 && clipBounds.right == 0);

		//Draw the grid work
		
		
		int crossOffset = gridCrossIcon.getHeight() / 2;
		
		// crossOffset is half the cross icon's height and is subtracted from both x and y, moving
		// each bitmap up and left of its point by that amount; the markers below use it the same
		// way.
		if (!gridHidden) {
			int width = getWidth();
			int height = getHeight();
			// For a 100 by 60 view with spacing 20, columns run at 20, 40, 60 and 80 and rows at
			// 0, 20 and 40, giving up to 12 crosses.
			for (int i = gridSpacing; i < width; i += gridSpacing) {
				for (int j = 0; j < height; j += gridSpacing) {
					// Skip grid points outside the current clip bounds,
					// which saves drawing time
					if (viewObscured
							&& (i < clipBounds.left || i > clipBounds.right
									|| j < clipBounds.top || j > clipBounds.bottom)) {
	
					} else if (j - crossOffset < crossOffset) {
						// Skip crosses that would be cut off at the top edge
					} else {
					// With a 20-pixel-high icon crossOffset is 10, so the row at j = 0 is skipped
					// because 0 - 10 < 10, and the row at j = 20 is drawn with its top at 10.
					canvas.drawBitmap(gridCrossIcon, i - crossOffset,
								j - crossOffset, gridIconPaint);
						
					}
				}
			}
			
		}
		
		if (markerX1 != -1) {
			//Draw marker images at corners of drop site 
			
			canvas.drawBitmap(gridCrossIcon, markerX1 - crossOffset, markerY1 - crossOffset, markerPaint);
			canvas.drawBitmap(gridCrossIcon, markerX1 - crossOffset, markerY2 - crossOffset, markerPaint);
			canvas.drawBitmap(gridCrossIcon, markerX2 - crossOffset, markerY1 - crossOffset, markerPaint);
			canvas.drawBitmap(gridCrossIcon, markerX2 - crossOffset, markerY2 - crossOffset, markerPaint);
		}
		
		if (selectLeft != -1) {
			//Draw display area outline
			canvas.drawRoundRect(new RectF(selectLeft, selectTop, selectRight, selectBottom), outlineCornerRadius, outlineCornerRadius, this.outlinePaint);
			// The fill is drawn second over the same rounded rectangle, so it covers the inner
			// half of the outline stroke.
			canvas.drawRoundRect(new RectF(selectLeft, selectTop, selectRight, selectBottom), outlineCornerRadius, outlineCornerRadius, this.bandFillPaint);
		}
		
		// Reset the edge state unless a selection reaches into an edge band
		if (selectLeft == -1
				|| (selectLeft >= edgeWidth && selectRight <= (viewWidth - edgeWidth))) {
			// With viewWidth 480 and edgeWidth 10, a selection from 20 to 460 clears the flags,
			// while one from 5 to 200 reaches the left band and leaves them as they were.
			resizeActive = false;
			moveActive = false;
			invalidate(leftEdgeRect);
			invalidate(rightEdgeRect);
		}
		
		if (iconX != -1 && iconY != -1) {
			canvas.drawBitmap(resizeIcon, iconX, iconY, null);
		}
		if (showEdgeBands) {
			canvas.drawLine(edgeWidth, 0, edgeWidth, getHeight(),
					dashedLinePaint);
			canvas.drawLine(getWidth() - edgeWidth, 0, getWidth() - edgeWidth,
					getHeight(), dashedLinePaint);
		}
		
		if (promptVisible) {
			promptTextPaint.setAlpha(255);
			canvas.drawRect(0, getHeight()-promptBarHeight, getWidth(), getHeight(), promptBarPaint);
			// The baseline sits half the leftover bar height above the bottom: with a 60-pixel
			// bar, 30-pixel text and an 800-pixel view it is at 785, inside a bar spanning 740 to
			// 800.
			canvas.drawText(promptText, getWidth() / 2, getHeight()
					- ((promptBarHeight - keepoutTextSize) / 2), promptTextPaint);
		}
		
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the view, as GONE or INVISIBLE, turns the prompt off, so it is not drawn when the
		// view is next shown.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			this.promptVisible = false;
		}
	}

}
