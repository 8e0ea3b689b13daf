// Stand-in for Google Maps v2's map view: a plain view drawing its map's polylines and markers on a blank background.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        setWillNotDraw(false);
        map = new GoogleMap(this, options == null ? null : options.camera);
    }

    /** The map shown. */
    public final GoogleMap getMap() {
        return map;
    }

    /** The plain map keeps no state. */
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
        invalidate();
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }
}
