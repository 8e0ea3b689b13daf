/*
 * Receives a colour chosen in the picker dialog, shows it on the swatch view, and stores it in the
 * owning ButtonComponent's mainColour, which applyToModel later saves.
 */
package com.elleren.dashboard.component;

import com.elleren.widget.ColourChangeListener;

final class ColourChangeHandler implements ColourChangeListener {
        final ColourClickListener handler;

        ColourChangeHandler(ColourClickListener handler) {
            this.handler = handler;
        }

		@Override
		public void onColourChanged(int colour) {
			handler.colourView.setBackgroundColor(colour);
			handler.owner.mainColour = colour;
		}
	}
