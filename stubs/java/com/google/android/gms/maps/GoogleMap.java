// Stand-in for Google Maps v2's map: keeps the camera, polylines and markers, drawn plainly by MapView.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private LatLng target = new LatLng(0, 0);
    /** Degrees of longitude across the view's width. */
    private double span = 360;
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(View view, CameraPosition camera) {
        this.view = view;
        if (camera != null) {
            target = camera.target;
            span = 360 / Math.pow(2, camera.zoom);
        }
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, whose addPolyline returns the Polyline it
     * adds.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options.getPosition(), new Runnable() {
            @Override
            public void run() {
                markers.remove(marker[0]);
                view.invalidate();
            }
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    /** Calls back once the view is attached and can draw. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            // Before layout this goes on with a square view (1 by 1 when it has no width), unlike
            // Google Maps, which throws IllegalStateException for newLatLngBounds on a map of size
            // 0.
            double latSpan = (b.northeast.latitude - b.southwest.latitude) * width() / height();
            span = Math.max(0.001, 1.2 * Math.max(b.northeast.longitude - b.southwest.longitude, latSpan));
        } else {
            target = update.target;
        }
        view.invalidate();
    }

    /** Redraws what the map holds. */
    public void redraw() {
        view.invalidate();
    }

    public Projection getProjection() {
        // Latitude is spread evenly here, unlike the Mercator projection of Google Maps, which
        // stretches it away from the equator.
        double halfLng = span / 2, halfLat = span / 2 * height() / width();
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfLat, target.longitude - halfLng),
                new LatLng(target.latitude + halfLat, target.longitude + halfLng))));
    }

    private float width() {
        return Math.max(1, view.getWidth());
    }

    private float height() {
        return view.getWidth() > 0 && view.getHeight() > 0 ? view.getHeight() : width();
    }

    private float x(LatLng p) {
        return (float) (width() / 2 + (p.longitude - target.longitude) / span * width());
    }

    private float y(LatLng p) {
        return (float) (height() / 2 - (p.latitude - target.latitude) / span * width());
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFE8E8E0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD00000);
        for (Marker marker : markers) {
            canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 10, paint);
        }
    }
}
