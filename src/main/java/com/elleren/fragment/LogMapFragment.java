/*
 * Shows a logged GPS track on a map and follows the graph cursor with a marker. onCreate loads the
 * log and finds the latitude and longitude channels. onCreateView reads every record into a
 * de-duplicated track with its bounds and draws it, and MapReadyCallback later fits the camera to
 * those bounds and sets mapReady. From then on, setCursorPosition reads the position at the
 * cursor's record and posts a CursorMarkerUpdater to the UI thread. The fragment forwards its
 * lifecycle events to the MapView.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dtadroid.pro.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elleren.datalog.DataLogger;
import com.elleren.widget.CursorListener;
import com.elleren.widget.GraphHost;

import java.util.ArrayList;

public final class LogMapFragment extends SherlockFragment implements CursorListener {
    private String logFileName;

    private DataLogger logReader;
    /**
     * Static, so every instance shares it. It holds the channel indices to read: latitude first,
     * then longitude.
     */
    private static final int[] columnIndices = new int[2];
    private double samples[][];

    private int latIndex;
    private int lonIndex;

    private boolean hasGpsData;
    private ArrayList<LatLng> track;
    LatLngBounds bounds;

    /**
     * Starts at -1, so the first cursor update is not skipped as unchanged.
     */
    private int cursorPosition = -1;
    private MapView mapView;

    GoogleMap map;
    Marker cursorMarker;
    /**
     * Set by MapReadyCallback after the camera is fitted to the track. Cursor updates are ignored
     * until then.
     */
    boolean mapReady = false;

    public static LogMapFragment newInstance(String logFileName) {

        LogMapFragment fragment = new LogMapFragment();
        Bundle args = new Bundle();
        args.putString("logFileName", logFileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleMapOptions options = new GoogleMapOptions();
        // Initial camera at 0,0 with zoom 15. It is replaced by the track bounds once the map has
        // loaded.
        options.camera(new CameraPosition(new LatLng(0, 0), (float) 15, (float) 0, (float) 0));
        mapView = new MapView(getActivity(), options);
        mapView.onCreate(savedInstanceState);

        logFileName = getArguments().getString("logFileName");
        logReader = new DataLogger();
        logReader.loadLog(logFileName);

        // Prefers the gps_lat and gps_lon channel names and falls back to latitude and longitude.
        // Each index is -1 when neither name is found.
        latIndex = logReader.indexOfChannel("gps_lat");
        lonIndex = logReader.indexOfChannel("gps_lon");

        if (latIndex == -1) {
            latIndex = logReader.indexOfChannel("latitude");
        }

        if (lonIndex == -1) {
            lonIndex = logReader.indexOfChannel("longitude");
        }

        columnIndices[0] = latIndex;
        columnIndices[1] = lonIndex;

        // Indexed by channel row, then record, with 64 record slots to match the 64-record blocks
        // read in onCreateView.
        samples = new double[512][64];

        // Without both channels no track is built, and the fragment does not register as a cursor
        // listener.
        if (latIndex == -1 || lonIndex == -1) {
            hasGpsData = false;

            Toast.makeText(getActivity(), R.string.log_does_not_have_gps_data, Toast.LENGTH_LONG).show();
        }
        else
        {
            hasGpsData = true;
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        // The MapView receives each lifecycle event from the fragment so that it can manage its
        // map.
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
         mapView.onSaveInstanceState(outState);
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has run by now, so hasGpsData reflects the track actually found. A log
        // whose GPS values are all zero does not register either.
        if (hasGpsData) {
            try {
                ((GraphHost) getActivity()).setCursorListener(this);
            } catch (ClassCastException e) {
            }
        }
    }

    private void drawTrack() {
        // Nothing is drawn when getMap() returned null.
        if (map != null) {
            PolylineOptions trackOptions =
                    new PolylineOptions();

            trackOptions.c();
            trackOptions.b();

            for (LatLng latLon : track) {
                trackOptions.add(latLon);
            }

            map.addPolyline(trackOptions);
          
            MapsInitializer.initialize(getActivity());
          
            // The load callback fits the camera to bounds and enables cursor updates.
            map.setOnMapLoadedCallback(new MapReadyCallback(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = mapView.getMap();
    

        // hasGpsData is cleared here and set again only when at least one position is kept, so
        // bounds is built only for a track that has points.
        if (hasGpsData) {
            hasGpsData = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int recordIndex = 0;
            track = new ArrayList<LatLng>();

            // Read the log in blocks of 64 records, skipping empty and repeated positions
            int readValues;
            do {
                logReader.setRecordIndex(recordIndex);

                readValues = logReader.readValues(columnIndices, samples, 64);

                for (int i = 0; i < readValues; i++) {
                    // A 0,0 pair is dropped as having no fix. A position equal to the last kept
                    // one is also dropped, so A, A, B, A keeps A, B, A.
                    if (samples[lonIndex][i] != 0 || samples[latIndex][i] != 0) {
                        LatLng latLon = new LatLng(samples[latIndex][i], samples[lonIndex][i]);

                        if (track.size() == 0
                                || !(track.get(track.size() - 1).equals(latLon)))
                        {
                            track.add(latLon);

                            builder.include(latLon);

                            hasGpsData = true;
                        }
                    }
                }

                // The loop ends after the first block shorter than 64. For example, 150 records
                // read as 64, 64 and 22, and exactly 128 records end with a read of 0.
                recordIndex += readValues;
            }
            while (readValues == 64);

            if (hasGpsData)
            {
                bounds = builder.build();
            }
        }

        if (hasGpsData) {
            drawTrack();
        }
        
        map.redraw();
        
        return mapView;
    }




    @Override
    public final void setCursorPosition(int newCursorPosition) {
        // The update is dropped when the position is unchanged, the log has no GPS track, or the
        // map has not finished loading.
        if (this.cursorPosition != newCursorPosition
                && hasGpsData && mapReady) {
            // The lock keeps the seek and the read of the shared record index and samples buffer
            // together.
            synchronized (logReader) {
                cursorPosition = newCursorPosition;

                Log.d("LogMapActivity", "setCursorPosition " + newCursorPosition);

                // Only positive record indices are read, so record 0 never moves the marker.
                if (logReader != null && newCursorPosition > 0) {
                    logReader.setRecordIndex(newCursorPosition);
                    // One record is read at the cursor, and its values sit in slot 0 of the
                    // latitude and longitude rows.
                    if (logReader.readValues(columnIndices, samples, 1) > 0) {
                        LatLng cursorPos = new LatLng(samples[latIndex][0], samples[lonIndex][0]);
                        // The marker change is posted to the UI thread, where the map must be
                        // changed.
                        getActivity().runOnUiThread(new CursorMarkerUpdater(this, map, cursorPos));
                    }
                }
            }
        }
    }

    @Override
    public final void attachHost(GraphHost host) {
    }
}
