// Stand-in for Google Maps v2's camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {
    private b_2() {
    }

    /** Centres on the point, keeping the zoom. */
    public static CameraUpdate a(LatLng target) {
        return new CameraUpdate(target, null);
    }

    /** Fits the box with a margin. */
    public static CameraUpdate a(LatLngBounds bounds) {
        return new CameraUpdate(null, bounds);
    }
}
