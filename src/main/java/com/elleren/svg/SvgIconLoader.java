package com.elleren.svg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes action-bar icons from SVG files in the assets, sized to the action-bar icon height.
 */
public final class SvgIconLoader {

	private static final String TAG = SvgIconLoader.class.getName();

	private SvgIconLoader() {
	}

	/** Returns null when the asset cannot be read. */
	public static Drawable loadIcon(String assetName) {
		Context context = ElleRenApplication.getInstance();
		int size = context.getResources().getDimensionPixelSize(R.dimen.actionbar_drawable_icon_height);
		try {
			InputStream stream = context.getAssets().open(assetName);
			try {
				return new com.trevorpage.tpsvg.SVGDrawable(new com.trevorpage.tpsvg.SVGParserRenderer(context, stream), size, size);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot load icon " + assetName, e);
			return null;
		}
	}
}
