/*
 * Decodes images for the image loader, splitting them by the URI's suffix. A URI ending in .svg is
 * parsed with the SVG renderer and painted onto a new bitmap of the document's own size. Any other
 * URI goes to the library's bitmap decoder.
 */
package com.elleren.svgutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Image loader decoder that renders .svg images at their own size through the SVG renderer and
 * leaves every other image to the library's bitmap decoder.
 */
public class SvgImageDecoder extends BaseImageDecoder {
    private final Context context;

    public SvgImageDecoder(Context context) {
        super(false);
        this.context = context;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo info) throws IOException {
        // The suffix check ignores case, so "ICON.SVG" matches, but a URI with a query after the
        // name, like "icon.svg?x=1", goes to the bitmap decoder.
        if (!info.getImageUri().toLowerCase(Locale.US).endsWith(".svg")) {
            return super.decode(info);
        }
        InputStream stream = getImageStream(info);
        try {
            com.trevorpage.tpsvg.SVGParserRenderer svg = new com.trevorpage.tpsvg.SVGParserRenderer(context, stream);
            // The bitmap takes the document's width and height, not a target size from info.
            Bitmap bitmap = Bitmap.createBitmap(svg.getDocumentWidth(), svg.getDocumentHeight(), Bitmap.Config.ARGB_8888);
            svg.paintImage(new Canvas(bitmap), null, 0, 0, 0, null, true);
            return bitmap;
        } finally {
            // Closed in finally so the stream is released also when parsing or painting throws.
            stream.close();
        }
    }
}
