/*
 * Runs once the map has loaded: it fits the camera to the track bounds, unregisters itself, and
 * lets the fragment accept cursor updates.
 */
package com.elleren.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

final class MapReadyCallback implements GoogleMap.OnMapLoadedCallback {
    final LogMapFragment fragment;


    MapReadyCallback(LogMapFragment mapFragment) {
        fragment = mapFragment;
    }

    @Override
    public final void onMapLoaded() {
        fragment.map.moveCamera(CameraUpdateFactory.newLatLngBounds(fragment.bounds));

        fragment.map.setOnMapLoadedCallback(null);
        fragment.mapReady = true;
    }
}
