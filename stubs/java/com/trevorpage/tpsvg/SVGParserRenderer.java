// Stand-in for the TPSVG renderer (SVG parser and painter): plain solid shapes and texts, elements with ids handed to the ITpsvgController callbacks.
package com.trevorpage.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads rect, circle, ellipse, line, polyline, polygon, path (M L H V C S Q T A Z; curves kept,
 * arcs drawn straight), text/tspan and g, with fill, stroke, stroke-width, font-size, text-anchor
 * and transform (also in style). Design attributes are the extra attributes of the svg element.
 * A circle or ellipse whose id starts with "_arcparams" is an arc from its startAngle over its
 * sweepAngle attributes (default 0 and 360).
 */
public class SVGParserRenderer {
    private static final int MAX_ITERATIONS = 1000;
    private static final List<String> SVG_ATTRIBUTES = Arrays.asList("width", "height", "viewBox", "version", "id",
            "x", "y", "style", "preserveAspectRatio", "baseProfile", "fill", "stroke", "stroke-width", "font-size",
            "font-family", "text-anchor", "transform");
    private static final List<String> GROUPS = Arrays.asList("root", "svg", "g", "a");
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
    private static final Pattern PATH_TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

    private final Map<String, String> designAttributes = new LinkedHashMap<String, String>();
    private final Node root = new Node("root", null);
    private int width = 100;
    private int height = 100;

    private static final class Node {
        final String tag;
        String id;
        final List<Node> children = new ArrayList<Node>();
        Path path;
        Paint fill;
        Paint stroke;
        StringBuilder text;
        float x, y;
        Matrix transform;
        RectF oval;
        float startAngle, sweepAngle;

        Node(String tag, String id) {
            this.tag = tag;
            this.id = id;
        }
    }

    /** Inherited presentation state while reading. */
    private static final class Style {
        Integer fill = Color.BLACK;
        Integer stroke;
        float strokeWidth = 1;
        float fontSize = 12;
        Paint.Align align = Paint.Align.LEFT;
        Matrix transform = new Matrix();

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.fontSize = fontSize;
            s.align = align;
            s.transform = new Matrix(transform);
            return s;
        }
    }

    public SVGParserRenderer(Context context, InputStream in) {
        try {
            parse(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable SVG", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public SVGParserRenderer(Context context, int rawResource) {
        this(context, context.getResources().openRawResource(rawResource));
    }

    /** Document width. */
    public int getDocumentWidth() {
        return width;
    }

    /** Document height. */
    public int getDocumentHeight() {
        return height;
    }

    /** Hands the design attributes to the controller. */
    public void obtainSVGPrivateData(ITpsvgController controller) {
        for (Map.Entry<String, String> attribute : designAttributes.entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
    }

    /**
     * Draws the element with the given id (or the whole document when null) into a w x h box,
     * turned by rotation degrees; stretch fills the box, otherwise the aspect ratio is kept.
     */
    public void paintImage(Canvas canvas, String subtreeId, int w, int h, ITpsvgController controller, boolean stretch, int rotation) {
        Node start = subtreeId == null ? root : find(root, subtreeId);
        if (start == null || w <= 0 || h <= 0) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        float sx = w / (float) (turned ? height : width);
        float sy = h / (float) (turned ? width : height);
        if (!stretch) {
            sx = sy = Math.min(sx, sy);
        }
        canvas.save();
        canvas.translate(w / 2f, h / 2f);
        canvas.rotate(rotation);
        canvas.scale(turned ? sy : sx, turned ? sx : sy);
        canvas.translate(-width / 2f, -height / 2f);
        draw(start, canvas, controller);
        canvas.restore();
    }

    /** Draws the element with the given id (or the whole document) at its own size at x, y. */
    public void paintImage(Canvas canvas, String subtreeId, float x, float y, int unused, ITpsvgController controller, boolean tile) {
        Node start = subtreeId == null ? root : find(root, subtreeId);
        if (start != null) {
            canvas.save();
            canvas.translate(x, y);
            draw(start, canvas, controller);
            canvas.restore();
        }
    }

    private static Node find(Node node, String id) {
        if (id.equals(node.id)) {
            return node;
        }
        for (Node child : node.children) {
            Node found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- drawing ----

    private void draw(Node node, Canvas canvas, ITpsvgController controller) {
        boolean named = controller != null && node.id != null && !node.id.isEmpty();
        if (node.text != null) {
            drawText(node, canvas, named ? controller : null);
        } else if (node.oval != null) {
            Path arc = new Path();
            if (named) {
                controller.applyPath(node.id, arc, node.startAngle, node.sweepAngle, node.oval);
            } else {
                arc.addArc(node.oval, node.startAngle, node.sweepAngle);
            }
            canvas.drawPath(arc, node.stroke != null ? node.stroke : node.fill != null ? node.fill : new Paint());
        } else if (!named) {
            paint(node, canvas, controller, node.fill, node.stroke);
        } else {
            Matrix total = new Matrix();
            Matrix step = new Matrix();
            for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
                step.reset();
                boolean filled = node.fill != null;
                Paint paint = new Paint(filled ? node.fill : node.stroke != null ? node.stroke : new Paint());
                boolean again = controller.applyPaint(node.id, iteration, node.path != null ? node.path : new Path(), step, paint);
                total.postConcat(step);
                if (iteration == 0 || again) {
                    canvas.save();
                    canvas.concat(total);
                    paint(node, canvas, controller, filled ? paint : null, filled ? node.stroke : paint);
                    canvas.restore();
                }
                if (!again) {
                    break;
                }
            }
        }
    }

    private void paint(Node node, Canvas canvas, ITpsvgController controller, Paint fill, Paint stroke) {
        if (node.path == null) {
            if (!GROUPS.contains(node.tag)) {
                return;
            }
            for (Node child : node.children) {
                draw(child, canvas, controller);
            }
            return;
        }
        if (fill != null) {
            canvas.drawPath(node.path, fill);
        }
        if (stroke != null && node.stroke != null) {
            canvas.drawPath(node.path, stroke);
        }
    }

    private void drawText(Node node, Canvas canvas, ITpsvgController controller) {
        SVGText text = new SVGText(node.text.toString().trim().replaceAll("\\s+", " "));
        Matrix step = new Matrix();
        for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
            step.reset();
            Paint paint = new Paint(node.fill != null ? node.fill : new Paint());
            boolean again = controller != null
                    && controller.applyText(node.id, iteration, step, paint, text, node.x, node.y);
            if (iteration == 0 || again) {
                canvas.save();
                canvas.concat(step);
                canvas.concat(node.transform);
                canvas.drawText(text.string.toString(), node.x, node.y, paint);
                canvas.restore();
            }
            if (!again) {
                break;
            }
        }
    }

    // ---- reading ----

    private void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        Deque<Node> nodes = new ArrayDeque<Node>();
        Deque<Style> styles = new ArrayDeque<Style>();
        nodes.push(root);
        styles.push(new Style());
        Node text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Style style = styles.peek().copy();
                if (tag.equals("svg") && nodes.size() == 1) {
                    readSize(parser, style);
                }
                applyStyle(parser, style);
                Node node = new Node(tag, parser.getAttributeValue(null, "id"));
                // A tspan's own x, y, fill and other attributes are not applied here: its
                // characters only join the enclosing text, drawn with that text's paint at the
                // text's x and y, whereas SVG places and styles each tspan itself.
                if (tag.equals("tspan") && text != null) {
                    // An unnamed text takes the name of its first named tspan.
                    text.id = text.id == null ? node.id : text.id;
                } else {
                    build(node, parser, style);
                    if (tag.equals("text")) {
                        text = node;
                    }
                }
                nodes.peek().children.add(node);
                nodes.push(node);
                styles.push(style);
            } else if (event == XmlPullParser.TEXT && text != null) {
                text.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                Node node = nodes.pop();
                styles.pop();
                if (node == text || node.tag.equals("text")) {
                    text = null;
                }
            }
        }
    }

    private void readSize(XmlPullParser parser, Style style) {
        float w = number(parser.getAttributeValue(null, "width"), -1);
        float h = number(parser.getAttributeValue(null, "height"), -1);
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            float[] box = numbers(viewBox);
            if (box.length == 4 && box[2] > 0 && box[3] > 0) {
                if (w <= 0) {
                    w = box[2];
                }
                if (h <= 0) {
                    h = box[3];
                }
                // Each axis is scaled on its own here, as preserveAspectRatio none would do,
                // whereas SVG's default, xMidYMid meet, keeps the aspect ratio and centres the
                // box. For example, width 200, height 100 and viewBox 0 0 100 100 give scales 2
                // and 1.
                style.transform.preScale(w / box[2], h / box[3]);
                style.transform.preTranslate(-box[0], -box[1]);
            }
        }
        width = w > 0 ? Math.round(w) : width;
        height = h > 0 ? Math.round(h) : height;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String namespace = parser.getAttributeNamespace(i);
            if (!SVG_ATTRIBUTES.contains(name) && (namespace == null || namespace.isEmpty())
                    && !name.contains(":") && !name.startsWith("xmlns")) {
                designAttributes.put(name, parser.getAttributeValue(i));
            }
        }
    }

    private static String attribute(XmlPullParser parser, String name) {
        String style = parser.getAttributeValue(null, "style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
                    return declaration.substring(colon + 1).trim();
                }
            }
        }
        return parser.getAttributeValue(null, name);
    }

    private static void applyStyle(XmlPullParser parser, Style style) {
        String value;
        if ((value = attribute(parser, "fill")) != null) {
            style.fill = color(value);
        }
        if ((value = attribute(parser, "stroke")) != null) {
            style.stroke = color(value);
        }
        style.strokeWidth = number(attribute(parser, "stroke-width"), style.strokeWidth);
        style.fontSize = number(attribute(parser, "font-size"), style.fontSize);
        if ((value = attribute(parser, "text-anchor")) != null) {
            style.align = value.equals("middle") ? Paint.Align.CENTER : value.equals("end") ? Paint.Align.RIGHT : Paint.Align.LEFT;
        }
        if ((value = parser.getAttributeValue(null, "transform")) != null) {
            style.transform.preConcat(transform(value));
        }
    }

    private static void build(Node node, XmlPullParser parser, Style style) {
        String tag = node.tag;
        Path path = new Path();
        if (tag.equals("rect")) {
            RectF r = new RectF(number(parser, "x"), number(parser, "y"), 0, 0);
            r.right = r.left + number(parser, "width");
            r.bottom = r.top + number(parser, "height");
            // A missing rx stays 0 here even when ry is set, whereas SVG then uses ry for both
            // radii.
            float rx = number(parser, "rx");
            path.addRoundRect(r, rx, number(parser.getAttributeValue(null, "ry"), rx), Path.Direction.CW);
        } else if (tag.equals("circle") || tag.equals("ellipse")) {
            float rx = number(parser, tag.equals("circle") ? "r" : "rx");
            float ry = tag.equals("circle") ? rx : number(parser, "ry");
            float cx = number(parser, "cx");
            float cy = number(parser, "cy");
            RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
            if (node.id != null && node.id.startsWith("_arcparams")) {
                style.transform.mapRect(oval);
                node.oval = oval;
                node.startAngle = number(parser.getAttributeValue(null, "startAngle"), 0);
                node.sweepAngle = number(parser.getAttributeValue(null, "sweepAngle"), 360);
                path = null;
            } else {
                path.addOval(oval, Path.Direction.CW);
            }
        } else if (tag.equals("line")) {
            path.moveTo(number(parser, "x1"), number(parser, "y1"));
            path.lineTo(number(parser, "x2"), number(parser, "y2"));
            style.fill = null;
        } else if (tag.equals("polygon") || tag.equals("polyline")) {
            float[] points = numbers(parser.getAttributeValue(null, "points"));
            for (int i = 0; i + 1 < points.length; i += 2) {
                if (i == 0) {
                    path.moveTo(points[0], points[1]);
                } else {
                    path.lineTo(points[i], points[i + 1]);
                }
            }
            if (tag.equals("polygon")) {
                path.close();
            }
        } else if (tag.equals("path")) {
            path = path(parser.getAttributeValue(null, "d"));
        } else if (tag.equals("text")) {
            node.text = new StringBuilder();
            node.x = number(parser, "x");
            node.y = number(parser, "y");
            node.transform = new Matrix(style.transform);
            path = null;
        } else {
            path = null;
        }
        if (path != null) {
            path.transform(style.transform);
            node.path = path;
        }
        if (style.fill != null) {
            node.fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            node.fill.setColor(style.fill);
            node.fill.setTextSize(style.fontSize);
            node.fill.setTextAlign(style.align);
        }
        if (style.stroke != null) {
            node.stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            node.stroke.setStyle(Paint.Style.STROKE);
            node.stroke.setColor(style.stroke);
            node.stroke.setStrokeWidth(style.strokeWidth * style.transform.mapRadius(1));
        }
    }

    /** A colour, null for "none"; paint servers and unknown names become grey. */
    private static Integer color(String value) {
        if (value.equals("none")) {
            return null;
        }
        if (value.matches("#[0-9a-fA-F]{3}")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        // Functional colours such as rgb(255,0,0) also fail to parse here and become grey. The
        // same happens to the many SVG colour names that Color.parseColor does not know, orange
        // among them. SVG accepts all of these.
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    private static Matrix transform(String value) {
        Matrix matrix = new Matrix();
        Matrix part = new Matrix();
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            float[] v = numbers(m.group(2));
            part.reset();
            String kind = m.group(1);
            // skewX, skewY and any other unknown function leave part as the identity here, so they
            // add nothing, whereas SVG applies the skew.
            if (kind.equals("translate") && v.length > 0) {
                part.setTranslate(v[0], v.length > 1 ? v[1] : 0);
            } else if (kind.equals("scale") && v.length > 0) {
                part.setScale(v[0], v.length > 1 ? v[1] : v[0]);
            } else if (kind.equals("rotate") && v.length > 0) {
                part.setRotate(v[0], v.length > 2 ? v[1] : 0, v.length > 2 ? v[2] : 0);
            } else if (kind.equals("matrix") && v.length == 6) {
                part.setValues(new float[] {v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
            }
            matrix.preConcat(part);
        }
        return matrix;
    }

    private static Path path(String data) {
        Path path = new Path();
        if (data == null) {
            return path;
        }
        List<String> tokens = new ArrayList<String>();
        Matcher m = PATH_TOKEN.matcher(data);
        while (m.find()) {
            tokens.add(m.group());
        }
        char command = 'M';
        float x = 0, y = 0, startX = 0, startY = 0;
        int i = 0;
        while (i < tokens.size()) {
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    continue;
                }
            }
            int count = "MmLlTt".indexOf(command) >= 0 ? 2 : "HhVv".indexOf(command) >= 0 ? 1
                    : "SsQq".indexOf(command) >= 0 ? 4 : "Cc".indexOf(command) >= 0 ? 6 : "Aa".indexOf(command) >= 0 ? 7 : 0;
            if (count == 0 || i + count > tokens.size()) {
                break;
            }
            float[] a = new float[count];
            for (int k = 0; k < count; k++) {
                a[k] = Float.parseFloat(tokens.get(i++));
            }
            boolean relative = Character.isLowerCase(command);
            float ox = relative ? x : 0, oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = startX = a[0] + ox;
                    y = startY = a[1] + oy;
                    path.moveTo(x, y);
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                case 'T':
                    path.lineTo(x = a[0] + ox, y = a[1] + oy);
                    break;
                case 'H':
                    path.lineTo(x = a[0] + ox, y);
                    break;
                case 'V':
                    path.lineTo(x, y = a[0] + oy);
                    break;
                // S is drawn as a quadratic through its first point pair and T as a straight line
                // here. SVG draws both as smooth curves that reflect the previous control point.
                case 'S':
                case 'Q':
                    path.quadTo(a[0] + ox, a[1] + oy, x = a[2] + ox, y = a[3] + oy);
                    break;
                case 'C':
                    path.cubicTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, x = a[4] + ox, y = a[5] + oy);
                    break;
                default: // 'A': drawn straight to its end point
                    path.lineTo(x = a[5] + ox, y = a[6] + oy);
                    break;
            }
        }
        return path;
    }

    private static float number(XmlPullParser parser, String name) {
        return number(parser.getAttributeValue(null, name), 0);
    }

    private static float number(String value, float fallback) {
        // A percentage gives the fallback here, whereas SVG resolves it against the viewport.
        // Trailing unit letters are dropped and the number is kept as it stands, so 10mm reads as
        // 10, whereas SVG converts millimetres to user units.
        if (value == null || value.endsWith("%")) {
            return fallback;
        }
        try {
            return Float.parseFloat(value.replaceAll("[a-zA-Z]+$", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float[] numbers(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new float[0];
        }
        // Only spaces and commas separate numbers here. A list such as 10-5 is one part:
        // parseFloat fails on it and it gives a single 0, whereas SVG reads it as 10 and -5.
        String[] parts = value.trim().split("[\\s,]+");
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = number(parts[i], 0);
        }
        return result;
    }
}
