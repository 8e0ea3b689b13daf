// Stand-in for the TPSVG renderer's view: shows one document scaled to the view.
package com.trevorpage.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SVGView extends View {
    private d document;

    public SVGView(Context context) {
        super(context);
    }

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the document. */
    public void a(d document) {
        this.document = document;
        requestLayout();
        invalidate();
    }

    /** Redraws. */
    public void a() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(document == null ? 0 : document.a(), widthSpec),
                resolveSize(document == null ? 0 : document.b(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document != null) {
            document.a(canvas, null, getWidth(), getHeight(), null, false, 0);
        }
    }
}
