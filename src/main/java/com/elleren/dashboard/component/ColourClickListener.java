/*
 * Opens a ColourPickerDialog when the colour swatch is tapped. It passes the dialog a
 * ColourChangeHandler, which reaches the swatch view and the owning ButtonComponent through this
 * listener's fields.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.view.View;

import com.elleren.widget.ColourPickerDialog;

final class ColourClickListener implements View.OnClickListener {
        final View colourView;
        final Context context;
        final ButtonComponent owner;

        ColourClickListener(ButtonComponent owner, Context context, View colourView) {
            this.owner = owner;
            this.context = context;
            this.colourView = colourView;
        }

		@Override
		public void onClick(View v) {
			ColourPickerDialog dialog = new ColourPickerDialog(context);
			dialog.setColourChangeListener(new ColourChangeHandler(this));
			dialog.show();
		}
	}
