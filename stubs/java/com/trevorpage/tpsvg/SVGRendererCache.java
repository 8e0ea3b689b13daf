// Stand-in for the TPSVG renderer's document cache: one parsed document per design name.
package com.trevorpage.tpsvg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class c {
    private static c instance;
    private final Map<String, d> documents = new HashMap<String, d>();

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public synchronized d a(InputStream in, String name, Context context) {
        d document = documents.get(name);
        if (document == null) {
            document = new d(context, in);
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
