/*
 * Runs on the UI thread to put the log map's cursor marker at a new position, panning the camera
 * there first when the position lies outside the visible area.
 */
package com.elleren.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

final class CursorMarkerUpdater implements Runnable {
    final GoogleMap map;
    final LatLng position;

    final LogMapFragment fragment;


    CursorMarkerUpdater(LogMapFragment mapFragment, GoogleMap map, LatLng position) {
        fragment = mapFragment;
        this.map = map;
        this.position = position;
    }

    @Override
    public final void run() {
        if (!map.getProjection().getVisibleRegion().latLngBounds.contains(position)) {
            fragment.map.moveCamera(CameraUpdateFactory.newLatLng(position));
        }

        // The new marker is added before the old one is removed. On the first call cursorMarker is
        // still null, so there is nothing to remove.
        Marker cursorMarker = fragment.map.addMarker(
                new MarkerOptions()
                        .position(position));

        if (fragment.cursorMarker != null) {
            fragment.cursorMarker.remove();
        }
        fragment.cursorMarker = cursorMarker;
    }
}
