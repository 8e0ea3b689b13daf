// Stand-in for the TPSVG renderer's view: shows one document scaled to the view.
package com.trevorpage.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SVGView extends View {
    private SVGParserRenderer document;

    public SVGView(Context context) {
        super(context);
    }

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the document. */
    public void setSVGRenderer(SVGParserRenderer document) {
        this.document = document;
        requestLayout();
        invalidate();
    }

    /** Redraws. */
    public void redraw() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(document == null ? 0 : document.getDocumentWidth(), widthSpec),
                resolveSize(document == null ? 0 : document.getDocumentHeight(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document != null) {
            document.paintImage(canvas, null, getWidth(), getHeight(), null, false, 0);
        }
    }
}
