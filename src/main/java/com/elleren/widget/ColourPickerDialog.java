package com.elleren.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid of colour swatches; a tap hands the colour to the ColourChangeListener and closes.
 */
public class ColourPickerDialog extends Dialog implements View.OnClickListener {
	private static final int[] COLOURS = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, 0xFF8000FF,
			Color.WHITE, Color.LTGRAY, Color.GRAY, 0xFF804000};
	private ColourChangeListener listener;

	public ColourPickerDialog(Context context) {
		super(context);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		for (int row = 0; row < COLOURS.length / 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int i = row * 4; i < row * 4 + 4; i++) {
				View swatch = new View(context);
				swatch.setBackgroundColor(COLOURS[i]);
				swatch.setTag(COLOURS[i]);
				swatch.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.setMargins(4, 4, 4, 4);
				line.addView(swatch, params);
			}
			grid.addView(line);
		}
		setContentView(grid);
	}

	public final void setColourChangeListener(ColourChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View swatch) {
		if (listener != null) {
			listener.onColourChanged((Integer) swatch.getTag());
		}
		dismiss();
	}
}
