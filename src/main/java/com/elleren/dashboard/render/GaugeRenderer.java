package com.elleren.dashboard.render;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.value.ClampedValue;
import com.elleren.channel.Channel;
import com.elleren.ecu.lookup.OutputRegistry;
import com.elleren.status.AssetEntry;
import com.trevorpage.tpsvg.SVGText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public final class GaugeRenderer {

    /**
     * These are degree defaults; the startAngle and sweepAngle attributes replace them.
     */
    float startAngle = 135;
    float sweepAngle = 270;
    /**
     * This is the bar length in drawing units for the full data range. It also spaces bar elements
     * along a path.
     */
    float barGraphScaleSpan = 100;
    float barGraphElementInterval = 10;
    float pointerAngleBase = 0;
    float majorTickAngle = 0;
    float pointerAngle = 0;
    float elementAngle = 0;
    /**
     * This is the data distance from min up to the first whole multiple of majorTickStep,
     * recomputed when sweepAngle is applied.
     */
    private float majorTickOffset;
    /**
     * These hold the previous level's rotation, pivot and offset so the along-path bar graph can
     * undo them on the next level.
     */
    private float pathRotation;
    private float pivotX;
    private float pivotY;
    private float pathTranslateX;
    private float pathTranslateY;
    float majorTickStep;
    float minorTickStep;
    float centreX;
    float centreY;
    /**
     * These are degrees per data unit for dials, or drawing length per unit for bars. The value
     * stays 0 until sweepAngle or barGraphScaleSpan is applied, and while it is 0 or infinite
     * applyAnimationMatrix shows nothing.
     */
    protected float pixelsPerUnit;
    private final DashboardComponent model;
	private AssetEntry component;
    private Channel dataSource;
    private final DecimalFormat valueFormat;
    private final DecimalFormat precisionFormat;
	private final boolean initialized;
	private final boolean useCelsius;

	/**
	 * This is an ascending 1-2-5 series; the first step larger than a span-based threshold becomes
	 * the tick step.
	 */
	private static final float[] tickSteps = { 0.1f, 0.2f, 0.5f, 1f, 2f, 5f,
			10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5000f, 10000f,
			20000f };
	/**
	 * This is captured from the _animbargraphpath element and stays null until then.
	 */
	private PathMeasure pathMeasure;

	/**
	 * These words and the index into them are shared between the line-1 and line-2 text calls.
	 */
	private String[] textWords;
	private int textWordIndex;
	/**
	 * These are ids from the textsMoveable attribute; each is registered with the model once and
	 * then removed.
	 */
	private ArrayList<String> movableTexts;

	private final ClampedValue valueHolder;
	/**
	 * This is the last formatted value, compared in refreshValueChanged; it is null before the
	 * first call.
	 */
	private String lastFormattedValue;
	private boolean valueUnchanged;

    public GaugeRenderer(final DashboardComponent model, final AssetEntry component) {
        initialized = true;
        this.model = model;
        this.component = component;
        // The channel lookup may give null; most branches below check for that and leave the
        // element hidden or static.
        dataSource = OutputRegistry.INSTANCE.obtainOutput(this.component.getChannelName());

		// Determine formats
        valueFormat = new DecimalFormat();
        precisionFormat = new DecimalFormat();
       // Min and max fraction digits are equal, so the decimals are fixed: with 1 place, 12
       // formats as "12.0".
       valueFormat
				.setMaximumFractionDigits(this.component.getDecimalPlaces());
		valueFormat
				.setMinimumFractionDigits(this.component.getDecimalPlaces());
        precisionFormat
				.setMaximumFractionDigits(this.component.getSecondaryDecimalPlaces());
		precisionFormat
				.setMinimumFractionDigits(this.component.getSecondaryDecimalPlaces());
		useCelsius = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition()
				.isCelsius();

		// The holder is built with the scale's min and max, which may be given high-to-low.
		valueHolder = new ClampedValue(component.getMin().getValue(),
				component.getMax().getValue());

		movableTexts = new ArrayList<String>();
	}

	public static boolean isSupported() {
        return true;
    }

    /**
     * Process an animation matrix, if this is an animation
     *
     * @param key The svg element Id that the animation is applied to
     */
    public final boolean applyAnimationMatrix(final String key, final int level, final Path path, final Matrix matrix) {
        boolean levelVisible = false;

        // This guard stops rotations and divisions from running before a scale attribute has set
        // pixelsPerUnit.
        if (pixelsPerUnit == 0 || pixelsPerUnit == Float.POSITIVE_INFINITY || pixelsPerUnit == Float.NEGATIVE_INFINITY) {
			return false;
		}

		if (key.startsWith("_animgaugepointer")) {
            if (dataSource != null) {
                float dataValue = valueHolder.getValue();
				// Ensure between min and max
				if (component.getMin().getValue() < component.getMax()
						.getValue()) {
					if (dataValue < component.getMin().getValue()) {
						dataValue = component.getMin().getValue();
					}
					if (dataValue > component.getMax()
							.getValue()) {
						dataValue = component.getMax()
								.getValue();
					}
				} else {
					if (dataValue > component.getMin().getValue()) {
						dataValue = component.getMin().getValue();
					}
					if (dataValue < component.getMax()
							.getValue()) {
						dataValue = component.getMax()
								.getValue();
					}
				}
				// Example: a sweep of 270 over a range of 0 to 100 gives 2.7 degrees per unit, so
				// 50 rotates by 135 plus (startAngle - pointerAngleBase) around the model's
				// centre.
				matrix.setRotate(
						(dataValue - component.getMin().getValue())
								* pixelsPerUnit
								+ (startAngle - pointerAngleBase),
						model.getCenterX(), model.getCenterY());
			}
		} else if (key.startsWith("_animbargraphalongpath")) {
			if (pathMeasure == null) {
				return false;
			}

			float dataValue = valueHolder.getValue();
			// Ensure between min and max
			if (component.getMin().getValue() < component.getMax()
					.getValue()) {
				if (dataValue < component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue > component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			} else {
				if (dataValue > component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue < component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			}

			// With fullscale, use the max instead of the current value
			if (key.contains("fullscale")) {
				dataValue = component.getMax().getValue();
			}

			// Calculate the span we need based on the data value
			dataValue -= component.getMin().getValue();

			// This overwrites pixelsPerUnit with path length per data unit: a length of 200 over a
			// span of 100 gives 2.
			pixelsPerUnit = pathMeasure.getLength()
					/ (component.getMax()
							.getValue() - component.getMin().getValue());
			// This counts the elements that fit on the path: 200 / 10 gives 20.
			int levels = (int) (pathMeasure.getLength() / barGraphElementInterval);
			
			float[] firstPoint = new float[2];
			float[] point = new float[2];
			float[] deltaPoint = new float[2];

			pathMeasure.getPosTan(0, firstPoint, null);
			pathMeasure.getPosTan(level * barGraphElementInterval, point,
					deltaPoint);

			// Reset globals at level 0
			if (level == 0) {
				pathTranslateX = 0;
				pathTranslateY = 0;
				pathRotation = 0;

				// Get the angle at the first point of the path
				pathMeasure.getPosTan(barGraphElementInterval * .1f, null,
						deltaPoint);
			}
			if (level == levels) {
				pathMeasure.getPosTan((barGraphElementInterval * .1f)
						/ pathMeasure.getLength(), null, deltaPoint);
			}
			
			// The previous level's stored rotation and offset are reversed before this level's are
			// applied, so this works only if one matrix is carried through the levels in ascending
			// order.
			matrix.postRotate(-pathRotation, pivotX, pivotY);
			matrix.postTranslate(-pathTranslateX, -pathTranslateY);
			matrix.postTranslate(point[0] - firstPoint[0], -(firstPoint[1] - point[1]));
			pathTranslateX = point[0] - firstPoint[0];
			pathTranslateY = -(firstPoint[1] - point[1]);
			
			// Calculate the angle we need to reach the slope of the path at this point
			float targetAngle = 57.3f * (float) Math.atan2(deltaPoint[0], deltaPoint[1]);
			float rotateDelta = (elementAngle - targetAngle); 
			// A NaN angle would corrupt the matrix, so no rotation is used instead.
			if(Float.isNaN(rotateDelta)) {
				 rotateDelta = 0;
			}
			matrix.postRotate(rotateDelta, point[0], point[1]);
			pivotX = point[0];
			pivotY = point[1];
			// Just save the angle for next iteration
			pathRotation = rotateDelta;

			// Example: interval 10, 2 units per value, value 50 gives 100, so levels 0 to 8 are
			// shown and level 9 (110 > 100) is not.
			levelVisible = !((level + 2) * barGraphElementInterval > dataValue
					* pixelsPerUnit);

		} else if (key.startsWith("_animbargraphpath")) {
			// Save a copy of the path
			pathMeasure = new PathMeasure(new Path(path), false);
			levelVisible = false;
        } else if (key.startsWith("_animbargraph")) {
			if (dataSource != null) {
                // Only this branch pulls a fresh channel value into the holder; the other branches
                // read what is held there.
                valueHolder.setValue(dataSource.getValue());
                float dataValue = valueHolder.getValue();
                // Ensure between min and max, which a reversed scale gives the other way round
                if (dataValue < Math.min(component.getMin().getValue(), component.getMax().getValue())) {
                    dataValue = Math.min(component.getMin().getValue(), component.getMax().getValue());
                }
                if (dataValue > Math.max(component.getMin().getValue(), component.getMax().getValue())) {
                    dataValue = Math.max(component.getMin().getValue(), component.getMax().getValue());
                }
                // Calculate the span we need based on the data value
                dataValue -= component.getMin().getValue();
                // Example: scale span 100 over a range of 50 gives 2 per unit, so 25 gives 50 and
                // the element is stretched 50/10 = 5 times from its top-left corner.
                float scaleSpan = pixelsPerUnit * dataValue;
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                matrix.postScale(scaleSpan / barGraphElementInterval, 1f, bounds.left, bounds.top);
            }
        } else if (key.equals("_animdigitalbargraph")) {
			float dataValue = valueHolder.getValue();
			// Ensure between min and max
			if (component.getMin().getValue() < component.getMax()
					.getValue()) {
				if (dataValue < component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue > component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			} else {
				if (dataValue > component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue < component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			}
			// Here pixelsPerUnit comes from the scale attributes, so levelValue is in drawing
			// units.
			float levelValue = (dataValue - component.getMin().getValue())
					* pixelsPerUnit;

			// Shift the svg 3 units to the right
			if (level > 0)
				matrix.setTranslate(3, 0);

			// Add one bar for every 3 units of range
			levelVisible = level * 3f < levelValue;
		} else if (key.equals("_animcircularbargraphpointer")) {
			float dataValue = valueHolder.getValue();
			// Ensure between min and max
			if (component.getMin().getValue() < component.getMax()
					.getValue()) {
				if (dataValue < component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue > component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			} else {
				if (dataValue > component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue < component.getMax()
						.getValue()) {
					dataValue = component.getMax()
							.getValue();
				}
			}
			float levelValue = (dataValue - component.getMin().getValue())
					* pixelsPerUnit;

			// Rotate 2 degrees for every visible level
			if (level * 2f < levelValue) {
				matrix.setRotate(2, centreX, centreY);
				levelVisible = true;
			} else
				levelVisible = false;
		} else if (key.startsWith("_animgaugemajortickmark") ) {
					
			// Are we animating a major tick mark
			if (level == 0) {
				// Level 0 places the first major tick. Later levels each rotate one step further,
				// which relies on the rotations building up level by level.
				matrix.setRotate(majorTickOffset * pixelsPerUnit - majorTickAngle + startAngle, model.getCenterX(), model.getCenterY());
				levelVisible = true;
			} else {
				// Ensure <= max
				if (majorTickOffset + component.getMin().getValue() + level * majorTickStep <= component.getMax().getValue()) {
					matrix.setRotate(pixelsPerUnit * majorTickStep, model.getCenterX(), model.getCenterY());
					levelVisible = true;
				} else {
					levelVisible = false;
				}
			}
		} else if (key.startsWith("_animgaugeminortickmark")) {
				// Example: min 3, step 2 gives ceil(1.5) * 2 - 3 = 1, so the first minor tick is
				// at 4.
				float offset = (float) (Math.ceil(component.getMin().getValue() / minorTickStep)
						* minorTickStep - component
						.getMin().getValue());
				if (level == 0) {
					matrix.setRotate(offset * pixelsPerUnit - pointerAngle + startAngle, model.getCenterX(), model.getCenterY());
					levelVisible = true;
				} else {
					// Ensure <= max
					if (offset + component
							.getMin().getValue() + level * minorTickStep <= component
							.getMax().getValue()) {
						matrix.setRotate(pixelsPerUnit * minorTickStep, model.getCenterX(), model.getCenterY());
						levelVisible = true;
					} else
						levelVisible = false;
				}
			}
		return levelVisible;
	}

    /**
     * Animates text runs by rotating individual texts
     *
     */
    public final boolean updateAnimatedText(final String id, final int level, final Matrix matrix, final Paint paint, final SVGText text, final float x, final float y) {
        boolean levelVisible = false;
		// This is the line's character budget, taken from the text element's length.
		int maxTextLen = text.length;

		// Movable texts are registered only at level 0, measured from the text's current content
		// before it is cleared below.
		if ((movableTexts.size()) > 0
				&& (level == 0) && (movableTexts.contains(id))) {
			movableTexts.remove(id);
			Rect bounds = new Rect();
			boolean centered = paint.getTextAlign() == Paint.Align.CENTER;
			boolean rightAligned = paint.getTextAlign() == Paint.Align.RIGHT;
			paint.getTextBounds(text.string.toString(), 0, text
					.string.length(), bounds);
			model.registerMoveableText(id, x, y,
					bounds.width(), bounds.height(), centered,
					rightAligned);
		}

		// Every id starts from an empty string, so ids not matched below render blank.
		text.string.setLength(0);

		if (id.startsWith("_animfunctextline1")) {
			textWords = component.getTitle().split(" ");
			textWordIndex = 0;

			if (textWords.length > 0) {
				do {
					text.string.append(textWords[textWordIndex] + " ");
					maxTextLen -= textWords[textWordIndex].length();
					textWordIndex++;
				} while (textWordIndex != textWords.length
						&& maxTextLen >= textWords[textWordIndex]
								.length());
			}
		} else if (id.startsWith("_animfunctextline2")) {
			// If the 1st line hasn't been called yet, the text words weren't set
			// So append nothing to the text context
			// If the new textWordIndex has reached the end of the string, append nothing
			if (textWords != null) {
				if (textWords.length > 0 && textWordIndex < textWords.length) {
					do {
						text.string.append(textWords[textWordIndex] + " ");
						maxTextLen -= textWords[textWordIndex].length();
						textWordIndex++;
					} while (textWordIndex != textWords.length
							&& maxTextLen >= textWords[textWordIndex]
									.length());
				}

				// Clear the words once the second line is done
				textWords = null;
			}
		} else if (dataSource == null) {
			// With no channel, value, unit and tick text stay empty and hidden.
			levelVisible = false;
        } else if (id.startsWith("_animvaluetext")) {
            // This formats the channel's current value directly, not the held value.
            String valueText = valueFormat.format(dataSource.getValue());
            text.string.append(valueText);
            if (id.contains("withunits")) {
				// "%TEMP" is shown as the Celsius or Fahrenheit sign, following the ECU
				// definition.
				if (component.getUnits().equals("%TEMP")) {
					text.string.append(useCelsius ? "\u2103" : "\u2109");
				} else {
					text.string.append(component.getUnits());
				}
            }
        } else if (id.startsWith("_animuppervalue") || id.startsWith("_animlowervalue")) {
            // No text is written for these ids
        } else if (id.startsWith("_animunits")) {
			if (component.getUnits().equals("%TEMP")) {
				text.string.append(useCelsius ? "\u2103" : "\u2109");
			} else {
				text.string.append(component.getUnits());
			}
		} else if (id.startsWith("_animgaugemajorticktext")) {
			// A major tick mark will result in the display of a text label
			// Are we animating a major tick mark
			float firstTick = (float) (Math.ceil(component
					.getMin().getValue() / majorTickStep)
					* majorTickStep - component
					.getMin().getValue());
			float value;
			if (level == 0) {
				// Level 0 posts its rotation onto the matrix, while later levels set an absolute
				// angle of (firstTick + level * step) * pixelsPerUnit. Labels are rounded to whole
				// numbers.
				matrix.postRotate(firstTick * pixelsPerUnit, model.getCenterX(), model.getCenterY());
				value = firstTick + component.getMin().getValue();
				text.string.append("" + Math.round(value));
				levelVisible = true;
			} else {
				// Ensure <= max
				if (component.getMin().getValue() + firstTick + level
						* majorTickStep <= component.getMax().getValue()) {
					float rotateAngle = firstTick + level
							* majorTickStep;
					matrix.setRotate(rotateAngle * pixelsPerUnit, model.getCenterX(), model.getCenterY());
					value = component.getMin().getValue() + firstTick + majorTickStep * level;
					text.string.append("" + Math.round(value));
					levelVisible = true;
				} else {
					levelVisible = false;
				}
			}
		}
		return levelVisible;
	}

    /**
     * Add an arc to an animated path
     */
    public final boolean addArcToPath(final String attrId, final Path path, final float startAngle, final float sweepAngle, final RectF oval) {
        // Are we adding an arc to a rotating gauge ???
        if (attrId.startsWith("_arcparamsgaugepointer") && dataSource != null) {
			// Example: sweep 270 over a range of 0 to 100 with value 40 draws a 108-degree arc
			// from the given start angle.
			float dataValue = valueHolder.getValue();
			// Ensure between min and max
			if (component.getMin().getValue() < component.getMax().getValue()) {
				if (dataValue < component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue > component.getMax().getValue()) {
					dataValue = component.getMax().getValue();
				}
			} else {
				if (dataValue > component.getMin().getValue()) {
					dataValue = component.getMin().getValue();
				}
				if (dataValue < component.getMax().getValue()) {
					dataValue = component.getMax().getValue();
				}
			}
			float swAngle = (dataValue - component.getMin().getValue())
					* (this.sweepAngle / (component.getMax().getValue() - component
							.getMin().getValue()));
			path.addArc(oval, startAngle, swAngle);
				return false;
			}
		// Other ids, or a missing channel, get the arc exactly as supplied. Both paths return
		// false.
		path.addArc(oval, startAngle, sweepAngle);
        return false;
    }


    public final boolean applyAttribute(final String name, final String value) {
        // An unparsable value leaves v at 0.
        float v = 0;
        try {
            v = Float.parseFloat(value);
        } catch (NumberFormatException e) {
        }

        if (name.startsWith("sweepAngle")) {
            sweepAngle = v;
            // Degrees per data unit: 270 over a span of 100 gives 2.7.
            pixelsPerUnit = sweepAngle / (component.getMax().getValue() - component.getMin().getValue());

            // Choose major/minor tick marks
            float gaugeSpan = Math.max(component.getMax().getValue() - component.getMin().getValue(), component
						.getMin().getValue() - component.getMax().getValue());

			// If no step passes a threshold, the largest step is used.
			majorTickStep = tickSteps[tickSteps.length - 1];
			minorTickStep = tickSteps[tickSteps.length - 1];

			for (float stepDelta : tickSteps) {
				// Example: sweep 270 over a span of 8000 gives a major threshold of about 741, so
				// 1000 is chosen; the minor threshold of about 148 picks 200.
				if (stepDelta > (25f / sweepAngle) * gaugeSpan) {
					majorTickStep = stepDelta;
					break;
				}
			}
			for (float step : tickSteps) {
				if (step > (5f / sweepAngle) * gaugeSpan) {
					minorTickStep = step;
					break;
				}
			}
			majorTickOffset = (float) (Math.ceil(component
					.getMin().getValue() / majorTickStep)
					* majorTickStep - component
					.getMin().getValue());
		} else if (name.startsWith("startAngle")) {
			startAngle = v;
		} else if (name.startsWith("barGraphScaleSpan")) {
			barGraphScaleSpan = v;
			// Bar length per data unit: 100 over a span of 50 gives 2.
			pixelsPerUnit = barGraphScaleSpan
					/ (component.getMax().getValue() - component.getMin().getValue());
		} else if (name.startsWith("barGraphElementInterval")) {
			barGraphElementInterval = v;
		} else if (name.startsWith("refMinorTickAngle")) {
			// Do nothing here
		} else if (name.startsWith("refMajorTickAngle")) {
			majorTickAngle = v;
		} else if (name.startsWith("refPointerAngle")) {
			pointerAngle = v;
			pointerAngleBase = v;
		} else if (name.startsWith("refElementAngle")) {
			elementAngle = v;
		} else if (name.startsWith("centrePoint")) {
			// The value has the form "x,y". A parse failure stops at the bad number, so a valid x
			// can still replace centreX.
			String[] points = value.split(",");
			if (points.length == 2) {
				try {
					centreX = Float.parseFloat(points[0]);
					centreY = Float.parseFloat(points[1]);
				} catch (NumberFormatException e) {
				}

			}
		} else if (name.startsWith("textsMoveable")) {
			String[] names = value.split(",");
			// This replaces any earlier list of movable ids.
			movableTexts = new ArrayList<String>(Arrays.asList(names));
		} else {
			// Unrecognised names return false and change nothing.
			return false;
		}
		return true;
    }

    public final AssetEntry getComponent() {
    	return component;
    }

	public final void setValue(float value) {
		// Callers set the value here; the _animbargraph branch also sets it from the channel.
		valueHolder.setValue(value);
		
	}

	/**
	 * @return the dataSource
	 */
	public final Channel getDataSource() {
		return dataSource;
	}

	public final boolean refreshValueChanged() {
		String newValue = valueFormat.format(valueHolder
				.getValue());
		// Comparing formatted strings means changes below the shown precision do not count; the
		// first call returns true because nothing is stored yet.
		valueUnchanged = newValue.equals(lastFormattedValue);
		lastFormattedValue = newValue;
		return !valueUnchanged;
	}

}
