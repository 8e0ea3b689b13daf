// Stand-in for the TPSVG renderer's document cache: one parsed document per design name.
package com.trevorpage.tpsvg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SVGRendererCache {
    private static SVGRendererCache instance;
    private final Map<String, SVGParserRenderer> documents = new HashMap<String, SVGParserRenderer>();

    public static synchronized SVGRendererCache getInstance() {
        if (instance == null) {
            instance = new SVGRendererCache();
        }
        return instance;
    }

    public synchronized SVGParserRenderer getRenderer(InputStream in, String name, Context context) {
        SVGParserRenderer document = documents.get(name);
        if (document == null) {
            document = new SVGParserRenderer(context, in);
            documents.put(name, document);
        } else {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return document;
    }
}
