// Stand-in for Google Maps v2's projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(VisibleRegion region) {
        this.region = region;
    }

    /** The region in view. */
    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
