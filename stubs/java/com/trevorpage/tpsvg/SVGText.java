// Stand-in for the TPSVG renderer's text of one text element, as handed to the callbacks.
package com.trevorpage.tpsvg;

public class l {
    /** The text to draw; callbacks may rewrite it. */
    public final StringBuilder f;
    /** The length of the text as written in the SVG. */
    public final int d;

    l(String text) {
        f = new StringBuilder(text);
        d = text.length();
    }
}
