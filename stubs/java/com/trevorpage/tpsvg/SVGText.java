// Stand-in for the TPSVG renderer's text of one text element, as handed to the callbacks.
package com.trevorpage.tpsvg;

public class SVGText {
    /** The text to draw; callbacks may rewrite it. */
    public final StringBuilder string;
    /** The length of the text as written in the SVG. */
    public final int length;

    SVGText(String text) {
        string = new StringBuilder(text);
        length = text.length();
    }
}
