// Stand-in for Google Maps v2's polyline options; b() and c() are the caller's fixed style settings.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 2;
    private int color = 0xFF000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** A wider line. */
    public PolylineOptions b() {
        width = 5;
        return this;
    }

    /** A blue line. */
    public PolylineOptions c() {
        color = 0xFF0000FF;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
