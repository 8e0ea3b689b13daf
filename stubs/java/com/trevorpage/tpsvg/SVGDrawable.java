// Stand-in for the TPSVG renderer's drawable: a document drawn at a fixed size.
package com.trevorpage.tpsvg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGDrawable extends Drawable {
    private final SVGParserRenderer document;
    private final int width;
    private final int height;

    public SVGDrawable(SVGParserRenderer document, int width, int height) {
        this.document = document;
        this.width = width;
        this.height = height;
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        document.paintImage(canvas, null, getBounds().width(), getBounds().height(), null, false, 0);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
