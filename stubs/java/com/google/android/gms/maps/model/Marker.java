// Stand-in for Google Maps v2's marker placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final Runnable remover;

    public Marker(LatLng position, Runnable remover) {
        this.position = position;
        this.remover = remover;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Removes the marker from its map. */
    public void remove() {
        remover.run();
    }
}
