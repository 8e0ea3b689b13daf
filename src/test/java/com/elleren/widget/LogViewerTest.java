/*
 * Drives the log viewer under Robolectric. Each test records or picks a log through DataLogTest
 * and opens it by clicking its row in LogFileListActivity. It then exercises the time graph or the
 * scatter plot. Graph tests either act as the render thread, setting GraphSurfaceView fields and
 * calling its static steps on this thread, or give the graph a proxy SurfaceHolder and wait until
 * its fields show a settled frame. The scatter test captures drawing through a Canvas subclass to
 * check where points and labels land. Waits on other threads go through MountedStorageApp.waitFor.
 */
package com.elleren.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.activity.LogFileListActivity;
import com.elleren.activity.LogViewerActivity;
import com.elleren.datalog.DataLogTest;
import com.elleren.datalog.DataLogger;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;
import com.elleren.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class LogViewerTest {

    /** Opens the log from the list of the demo project, which also lists its sample log. */
    private static LogViewerActivity openFromList(String name) throws Exception {
        // Builds the list activity through its whole lifecycle so that its adapter is filled
        // before it is read.
        LogFileListActivity list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.log_file_list);
        ArrayAdapter<String> logs = (ArrayAdapter<String>) view.getAdapter();
        // The first bundled name under assets/sample_logs must be listed, so the list shows
        // bundled samples beside recorded logs.
        assertTrue(logs.getPosition(RuntimeEnvironment.getApplication().getAssets().list("sample_logs")[0]) >= 0);
        // ArrayAdapter.getPosition gives -1 for a name that is not listed, so the click is only
        // meaningful when the log appears in the list.
        view.performItemClick(view, logs.getPosition(name), 0);
        // Replays the intent the click started into a new LogViewerActivity, so the viewer opens
        // with the same extras the list chose.
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(LogViewerActivity.class, started).setup().get();
    }

    private static LogViewerActivity openFromList() throws Exception {
        EcuConfig ecu = DataLogTest.loadedEcu();
        // Records three all-zero records, each with one value per output channel, then opens the
        // log by the name record returns.
        return openFromList(DataLogTest.record(ecu, new float[3][ecu.getOutputChannels().size()]));
    }

    /** The viewer's graph, laid out at the given width. */
    private static GraphSurfaceView graphOf(LogViewerActivity viewer, int width) {
        // The support FragmentManager wraps the fragment's view in a NoSaveStateFrameLayout.
        View view = viewer.findViewById(R.id.log_viewer_plot);
        // Follows first children down until the graph is reached; each wrapper on the way must be
        // a ViewGroup whose first child leads to it.
        while (!(view instanceof GraphSurfaceView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        GraphSurfaceView graph = (GraphSurfaceView) view;
        // Fixes the size at the given width by 300 px, so the pixel arithmetic in the tests has
        // known bounds.
        graph.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, width, 300);
        return graph;
    }

    @Test
    public void graphOpensFromTheListAndTheCursorReportsARecord() throws Exception {
        LogViewerActivity viewer = openFromList();
        GraphSurfaceView graph = graphOf(viewer, 480);
        // A one-element array lets the anonymous listener write back a value, and -1 marks that no
        // record was reported.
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
        // With the cursor 10 px into the plot and a seek pending, drawCursorValues should report
        // the record under the cursor to the listener.
        graph.cursorX = 10;
        graph.seekPending = true;
        GraphSurfaceView.drawCursorValues(graph, new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        // The log holds only three records, so a valid report is 0, 1 or 2.
        assertTrue(reported[0] >= 0 && reported[0] < 3);
    }

    /**
     * Zoomed to 40 px a second on a view narrower than a press, scroll right then left each move
     * the view by 500 px (12.5 s, 125 records at 10 a second) and draw it whole.
     */
    @Test
    public void scrollButtonsMoveByAPressEachWayAfterAZoom() throws Exception {
        EcuConfig ecu = DataLogTest.loadedEcu();
        DataLogger logger = new DataLogger();
        logger.startLogging();
        ecu.addUpdatable(logger);
        // 600 polls, each 100 ms apart on the time channel, give 600 records over 60 s at 10
        // records a second.
        for (int poll = 0; poll < 600; poll++) {
            DataLogTest.advanceTime(100); // the time channel, 10 polls a second
            // Each poll applies 64 zero bytes as the ECU's reply, which the logger registered
            // above turns into a record.
            ecu.applyIncoming(new byte[64]);
        }
        ecu.removeUpdatable(logger);
        logger.stopLogging();
        // The list names this recording with .mdl in place of the logger's .msl file name.
        LogViewerActivity viewer = openFromList(logger.getFileName().replace(".msl", ".mdl"));
        final GraphSurfaceView graph = graphOf(viewer, 240);
        // lockCanvas returns a fresh Canvas and every other holder method returns null, so frames
        // draw to nowhere and posting does nothing.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas() : null);
        // The finally block below calls surfaceDestroyed, so the graph's surface work ends even
        // when an assertion fails.
        graph.surfaceCreated(holder);
        try {
            settle(graph, holder);
            ScaleGestureDetector pinch = new ScaleGestureDetector(viewer, null);
            // A factor of 2 doubles the zoom to 40 px a second, which is 4 px per record at 10
            // records a second.
            shadowOf(pinch).setScaleFactor(2);
            new GraphScaleListener(graph).onScale(pinch);
            settle(graph, holder);
            int start = leftRecordOfWholeView(graph);
            shadowOf(viewer).clickMenuItem(R.id.log_scroll_right);
            settle(graph, holder);
            // A press moves 500 px; at 4 px a record that is 125 records. The assertion allows up
            // to 10 records either way.
            assertEquals(start + 125, leftRecordOfWholeView(graph), 10);
            shadowOf(viewer).clickMenuItem(R.id.log_scroll_left);
            settle(graph, holder);
            assertEquals(start, leftRecordOfWholeView(graph), 10);
        } finally {
            graph.surfaceDestroyed(holder);
        }
    }

    /** Waits for the render thread to take up the zoom and scroll, and to end its frame. */
    private static void settle(GraphSurfaceView graph, SurfaceHolder holder) throws Exception {
        // The wait ends once a first frame is drawn, no scroll target is pending, viewWidthPx is
        // back to 0 and pixelsPerSample equals defaultPixelsPerSample, so the pending zoom or
        // scroll has been taken up.
        MountedStorageApp.waitFor(() -> graph.firstFrame && graph.scrollTarget == 0 && graph.viewWidthPx == 0
                && graph.pixelsPerSample == graph.defaultPixelsPerSample);
        // The lock is taken only after the frame that holds the holder's monitor lets it go, so
        // the columns are read after that frame has ended.
        synchronized (holder) {
            // the frame that settled them has ended
        }
    }

    /** The record at the left edge, once each column x px right of it maps the record x / 4 later. */
    private static int leftRecordOfWholeView(GraphSurfaceView graph) {
        // Columns are 10 px wide, so scrollX / 10 is the index of the column at the left edge.
        int left = graph.columns[graph.scrollX / 10].recordIndex;
        for (int x = 10; x < 240; x += 10) {
            // The column buffer wraps at bufferWidth, hence the modulo before dividing by the
            // column width.
            int record = graph.columns[(graph.scrollX + x) % graph.bufferWidth / 10].recordIndex;
            // At 40 px a second and 10 records a second, x px maps x * 10 / 40 records; for
            // example, x = 100 expects left + 25. Columns up to 230 px are checked, within 10
            // records.
            assertEquals("column at " + x, left + x * 10 / 40, record, 10);
        }
        return left;
    }

    @Test
    public void scatterPlotAndMapOpenOnALog() throws Exception {
        LogViewerActivity viewer = openFromList();
        // The menu click's fragment change runs only once the main looper idles.
        shadowOf(viewer).clickMenuItem(R.id.log_scatter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(viewer.findViewById(R.id.scatterGraph));
        // More than two entries on the x axis spinner shows that the log's channels were loaded as
        // choices.
        assertTrue(((android.widget.Spinner) viewer.findViewById(R.id.xAxisSpinner)).getCount() > 2);

        shadowOf(viewer).clickMenuItem(R.id.log_map);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.log_viewer_map).getVisibility());
        // The demo definition logs no GPS channels.
        assertEquals(viewer.getString(R.string.log_does_not_have_gps_data), ShadowToast.getTextOfLatestToast());
    }

    /** A project whose definition did not load (its file is gone) still opens a log's scatter plot. */
    @Test
    public void scatterPlotOpensWithNoDefinitionLoaded() throws Exception {
        EcuConfig ecu = DataLogTest.loadedEcu();
        String log = DataLogTest.record(ecu, new float[3][ecu.getOutputChannels().size()]);
        Project project = ElleRenApplication.getCurrentProject();
        // Deleting the project's firmware.ini makes the next initialise end VALID but with no
        // definition loaded, which the next three lines check.
        assertTrue(new File(FileManager.getOrCreateDir("Projects/" + project.getName()), "firmware.ini").delete());
        project.initialise();
        MountedStorageApp.waitFor(() -> project.getState() == Project.State.VALID);
        assertNull(project.getECUDefinitionProvider().getDefinition());

        LogViewerActivity viewer = openFromList(log);
        shadowOf(viewer).clickMenuItem(R.id.log_scatter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((Spinner) viewer.findViewById(R.id.xAxisSpinner)).getCount() > 2);
    }

    /**
     * Three records whose channels rise evenly, on a 435 x 335 surface: the plot spans x 35 to 400
     * and y 300 (the x axis) to 35, and the ticks at its start and middle are labelled with the
     * values of the first and middle points. A redraw asked for while the surface is not ready
     * posts no canvas.
     */
    @Test
    public void scatterPlotTicksAndPointsShareTheAxesScale() throws Exception {
        // The plot should span x 35 to 400 (365 px) and y 300 to 35 (265 px), leaving 35 px on
        // every side of 435 x 335.
        LogViewerActivity viewer = openFromList();
        shadowOf(viewer).clickMenuItem(R.id.log_scatter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ScatterGraphSurfaceView plot = (ScatterGraphSurfaceView) viewer.findViewById(R.id.scatterGraph);
        final List<float[]> points = new ArrayList<float[]>();
        final List<Object[]> texts = new ArrayList<Object[]>();
        // Only drawPoint and drawText are recorded; other drawing calls fall through to the base
        // Canvas.
        final Canvas canvas = new Canvas() {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                points.add(new float[] {x, y});
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(new Object[] {text, x, y});
            }
        };
        final int[] locked = {0, 0}; // canvases locked, canvases posted
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        // Each lockCanvas clears what was captured, so the lists hold only the
                        // last frame drawn.
                        points.clear();
                        texts.clear();
                        locked[0]++;
                        return canvas;
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        locked[1]++;
                    }
                    return null;
                });
        plot.surfaceCreated(holder);
        try {
            plot.surfaceChanged(holder, 0, 435, 335);
            // Once redrawNeeded clears, the 100 ms sleep lets that frame finish drawing and
            // posting before it is inspected.
            MountedStorageApp.waitFor(() -> !plot.redrawNeeded);
            Thread.sleep(100);
            assertEquals(3, points.size());
            assertPoint(35, 300, points.get(0));
            // The middle record lands at half of each span: x 35 + 182.5 = 217.5 and y 300 - 132.5
            // = 167.5.
            assertPoint(35 + 365 / 2f, 300 - 265 / 2f, points.get(1));
            assertPoint(400, 35, points.get(2));
            AxisConfig x = plot.axes.get(0), y = plot.axes.get(1);
            float textSize = plot.axisPaint.getTextSize();
            // x labels sit 8 px plus one text height below the axis at their tick's x, and are
            // formatted with that axis's precision.
            assertEquals(ByteUtils.format(x.precision, x.min), textAt(texts, 35, 300 + 8 + textSize));
            assertEquals(ByteUtils.format(x.precision, (x.min + x.max) / 2), textAt(texts, 35 + 365 / 2f, 300 + 8 + textSize));
            // y labels sit at x 25, 10 px left of the plot, with the baseline textSize / 2 - 2
            // below the tick, which centres them on it.
            assertEquals(ByteUtils.format(y.precision, y.min), textAt(texts, 25, 300 + textSize / 2 - 2));
            assertEquals(ByteUtils.format(y.precision, (y.min + y.max) / 2), textAt(texts, 25, 300 - 265 / 2f + textSize / 2 - 2));

            // A redraw is requested while the surface is flagged not ready; equal lock and post
            // counts then show that no canvas was left locked without a post.
            plot.surfaceReady = false;
            plot.redrawNeeded = true;
            Thread.sleep(100);
            assertEquals(locked[0], locked[1]);
        } finally {
            plot.surfaceDestroyed(holder);
        }
    }

    private static void assertPoint(float x, float y, float[] point) {
        // Coordinates must match to within 0.01 px.
        assertEquals(x, point[0], 0.01);
        assertEquals(y, point[1], 0.01);
    }

    private static String textAt(List<Object[]> texts, float x, float y) {
        for (Object[] text : texts) {
            // The first capture whose position is within 0.01 px on both axes wins. If none
            // matches, null is returned, so the assertEquals that called it fails and shows null.
            if (Math.abs((Float) text[1] - x) < 0.01 && Math.abs((Float) text[2] - y) < 0.01) {
                return (String) text[0];
            }
        }
        return null;
    }

    /** Leaving the graph for the scatter plot ends its auto scroll. */
    @Test
    public void autoScrollEndsWhenTheGraphIsLeft() throws Exception {
        LogViewerActivity viewer = openFromList();
        GraphSurfaceView graph = graphOf(viewer, 480);
        shadowOf(viewer).clickMenuItem(R.id.log_auto_scroll);
        // A scrollTarget of 1 shows the graph has taken up auto scroll.
        MountedStorageApp.waitFor(() -> graph.scrollTarget == 1);
        shadowOf(viewer).clickMenuItem(R.id.log_scatter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(50);
        // After the viewer has moved to the scatter plot, scrollTarget is cleared. If it is still
        // 0 100 ms later, auto scroll did not set it again.
        graph.scrollTarget = 0;
        Thread.sleep(100);
        assertEquals(0, graph.scrollTarget);
    }
}
