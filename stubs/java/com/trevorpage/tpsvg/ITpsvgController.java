// Stand-in for the TPSVG renderer's controller: the callbacks a drawing hands each element with an id to.
package com.trevorpage.tpsvg;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public interface ITpsvgController {
    /**
     * A shape or group: may set matrix (drawn after the element's own transform) and paint. Returns
     * true to draw the element again at iteration + 1, each iteration's matrix adding to the last.
     */
    boolean applyPaint(String id, int iteration, Path path, Matrix matrix, Paint paint);

    /**
     * A text: may rewrite text.string, set matrix and paint. Returns true to draw it again at
     * iteration + 1 with a fresh matrix.
     */
    boolean applyText(String id, int iteration, Matrix matrix, Paint paint, SVGText text, float x, float y);

    /** An arc element (id "_arcparams..."): adds to path the arc of oval that should be drawn. */
    boolean applyPath(String id, Path path, float startAngle, float sweepAngle, RectF oval);

    /** One design attribute of the document (an extra attribute of its svg element). */
    void setAttribute(String name, String value);
}
