package com.elleren.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.activity.LogFileListActivity;
import com.elleren.activity.LogViewerActivity;
import com.elleren.datalog.DataLogTest;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.MountedStorageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class LogViewerTest {

    private static LogViewerActivity openFromList() throws Exception {
        EcuConfig ecu = DataLogTest.loadedEcu();
        String name = DataLogTest.record(ecu, new float[3][ecu.getOutputChannels().size()]);
        LogFileListActivity list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.log_file_list);
        assertEquals(name, view.getAdapter().getItem(0));
        view.performItemClick(view, 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(LogViewerActivity.class, started).setup().get();
    }

    @Test
    public void graphOpensFromTheListAndTheCursorReportsARecord() throws Exception {
        LogViewerActivity viewer = openFromList();
        // The support FragmentManager wraps the fragment's view in a NoSaveStateFrameLayout.
        View view = viewer.findViewById(R.id.log_viewer_plot);
        while (!(view instanceof GraphSurfaceView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        GraphSurfaceView graph = (GraphSurfaceView) view;
        graph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 480, 300);
        final int[] reported = {-1};
        viewer.setCursorListener(new CursorListener() {
            public void setCursorPosition(int record) {
                reported[0] = record;
            }

            public void attachHost(GraphHost host) {
            }
        });
        // What the render thread does on its first frames, on this thread.
        graph.viewHeight = 300;
        graph.plotHeight = 300 - graph.textHeight - 1;
        GraphSurfaceView.initBuffer(graph);
        GraphSurfaceView.redrawAroundCentre(graph);
        graph.cursorX = 10;
        graph.seekPending = true;
        GraphSurfaceView.drawCursorValues(graph, new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(reported[0] >= 0 && reported[0] < 3);
    }

    @Test
    public void scatterPlotAndMapOpenOnALog() throws Exception {
        LogViewerActivity viewer = openFromList();
        shadowOf(viewer).clickMenuItem(R.id.log_scatter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(viewer.findViewById(R.id.scatterGraph));
        assertTrue(((android.widget.Spinner) viewer.findViewById(R.id.xAxisSpinner)).getCount() > 2);

        shadowOf(viewer).clickMenuItem(R.id.log_map);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.log_viewer_map).getVisibility());
        // The demo definition logs no GPS channels.
        assertEquals(viewer.getString(R.string.log_does_not_have_gps_data), ShadowToast.getTextOfLatestToast());
    }
}
