/*
 * Draws a status indicator from a StatusColor definition and one channel, where any nonzero value
 * means "on". Colours for four states come from SVG attributes and are applied to the paint by the
 * state the definition maps on/off to. Label text is the definition's file name when on and its
 * directory when off, split across two lines by the same word-fitting rule as the gauge. The model
 * is registered to observe the channel.
 */
package com.elleren.dashboard.render;

import android.graphics.Paint;

import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.channel.Channel;
import com.elleren.ecu.lookup.OutputRegistry;
import com.elleren.status.IndicatorState;
import com.elleren.status.StatusColor;
import com.trevorpage.tpsvg.SVGText;

public final class IndicatorRenderer {
	private final DashboardComponent model;
    private Channel dataSource;

	private final StatusColor definition;

	// Indicator variables
	private int dangerColor;
	private int warningColor;
	private int activeColor;
	private int inactiveColor;
	private int textWordIndex;
	private String[] textWords;
	
	public IndicatorRenderer(DashboardComponent model,
			StatusColor statusColor) {
		this.model = model;
		this.definition = statusColor;
		dataSource = OutputRegistry.INSTANCE.obtainOutput(definition.getChannelName());
		// The model observes the channel so a value change can trigger a redraw; with no channel
		// the indicator stays static.
		if (dataSource != null) {
			dataSource.addObserver(this.model);
		}
	}

	public final boolean updateTextLines(final String id, final SVGText text) {
		int maxTextLen = text.length;
		text.string.setLength(0);
		// The single-line label shows the whole name for the current state.
		if (id.equals("_animfunctext")) {
			if (dataSource != null) {
				if (dataSource.getValue() != 0) {
					text.string.append(definition.getFileName());
				} else {
					text.string.append(definition.getDirectory());
				}
			}
		}

		if (id.startsWith("_animfunctextline1")) {
			if (dataSource != null) {
				if (dataSource.getValue() != 0) {
					// Get the words from the context file name
					textWords = definition.getFileName()
							.split(" ");
				} else {
					// Get the words from the context directory
					textWords = definition.getDirectory().split(
							" ");
				}
			}
			// With no channel, any words left from an earlier call are reused; usually there are
			// none.
			textWordIndex = 0;

			if ((textWords != null) && (textWords.length > 0)) {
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
			if ((textWords != null) && (textWords.length > 0)
					&& textWordIndex < textWords.length) {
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
		// Callers always receive false.
		return false;
	}
	
	public final StatusColor getDefinition() {
		return definition;
	}

	public final boolean applyColorAttribute(final String name, String value) {
		boolean matched = false;
		int baseValue = -1;
		try {
			// Hex is parsed as a long and cast to int so that 8-digit ARGB values with a high
			// alpha fit: "FFFF0000" becomes -65536. Bad input leaves -1.
			baseValue = (int) Long.parseLong(value, 16);
		} catch (NumberFormatException e) {
		}

		if (name.startsWith("indicatorInactiveColor")) {
			matched = true;
			inactiveColor = baseValue;
		} else if (name.startsWith("indicatorActiveColor")) {
			matched = true;
			activeColor = baseValue;
		} else if (name.startsWith("indicatorWarningColor")) {
			matched = true;
			warningColor = baseValue;
		} else if (name.startsWith("indicatorDangerColor")) {
			matched = true;
			dangerColor = baseValue;
		}
		return matched;
	}

	/**
	 * Sets the appropriate indicator color on the paint
	 */
	public final boolean applyIndicatorColor(final String id, final Paint paint) {
		if (id.startsWith("_animindicatorelement")) {
			if (dataSource != null) {
				float value = dataSource.getValue();
				int valueState;
				// Nonzero counts as on, so 0.5 picks the on state.
				if (value != 0)
				{
					valueState = definition.getOnState();
				} else {
					valueState = definition.getOffState();
				}

				// Pick the color for the state
				switch (valueState) {
				case IndicatorState.INACTIVE:
					paint.setColor(inactiveColor);
					break;
				case IndicatorState.ACTIVE:
					paint.setColor(activeColor);
					break;
				case IndicatorState.WARNING:
					paint.setColor(warningColor);
					break;
				case IndicatorState.DANGER:
					paint.setColor(dangerColor);
					break;
				}
			}
		}
		return false;
	}

}
