/*
 * Plots chosen channels of a loaded data log against the log's time channel inside a SurfaceView.
 * It scrolls over an off-screen ring bitmap twice the view's width. renderForward and
 * renderBackward read records in chunks of 32, build one Path per series, squeeze time gaps into
 * marked 3 px bars, and draw ahead of or behind the content already in the ring. While doing so
 * they fill the columns table with the record found at each 10 px of the buffer. drawBuffer copies
 * the visible window from scrollX to scrollXEnd onto the screen, in two pieces where it wraps, and
 * drawCursorValues uses the columns table and the log to label the values under the dashed cursor
 * line. Touch input scrolls the graph or moves the cursor and wakes the render thread by notifying
 * lock. initBuffer creates the bitmap and the columns table, so it has to run after the view has a
 * size and before any render or draw.
 */
package com.elleren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.GraphSeries;
import com.elleren.GraphSeriesDatabase;
import com.elleren.ElleRenApplication;
import com.elleren.datalog.DataLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GraphSurfaceView extends SurfaceView implements SurfaceHolder.Callback, CursorListener {
    private static final String TAG = GraphSurfaceView.class.getName();
    /**
     * Number of stacked horizontal bands the plot height is split into; each series is drawn in
     * the band given by its zero-based division.
     */
    int bandCount = 1;
    /**
     * Width in buffer pixels covered by one entry of columns.
     */
    private final int bucketWidth = 10;
    private final int labelSpacing = 100;
    /**
     * Top of the tick lines and the cursor line, leaving the top strip for time labels.
     */
    private final int gridTopY = 40;
    /**
     * Width of the ring bitmap, set by initBuffer to twice the view width; every wrap helper
     * reduces x positions modulo this value.
     */
    int bufferWidth;
    /**
     * Tile image that initBuffer turns into a repeating shader on backgroundPaint, so every erase
     * paints the tiled background.
     */
    Bitmap tileBitmap;
    /**
     * Record index found under the screen centre by redrawAroundCentre; setScrollPosition resets
     * it to -1.
     */
    int cursorIndex = -1;
    /**
     * Height available to the series bands: the view height minus the time-label strip and one
     * pixel.
     */
    int plotHeight;
    /**
     * Height of the time-label strip, computed in init as 1.25 times the timestamp text size.
     */
    int textHeight;
    private int labelBaseline;
    /**
     * Spacing of time ticks in units of the time channel; redrawAroundCentre chooses 1, 5, 10 or
     * 20 from the zoom.
     */
    int tickInterval = 5;
    /**
     * Horizontal scale: buffer pixels per unit of the time channel, whose ticks are labelled as
     * minutes and seconds.
     */
    float pixelsPerSample = 20.0F;
    private final Paint overlayPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Path dropoutPath = new Path();
    private final Paint timeTextPaint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private final Paint tickPaint = new Paint();
    final Paint cursorPaint = new Paint();
    private final Paint timestampPaint = new Paint();
    private final Paint titlePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint seriesPaint = new Paint();
    private final RectF hitRect = new RectF();
    /**
     * One entry per 10 px slice of the ring buffer, holding the record drawn there and its x;
     * renders index it modulo bufferWidth / bucketWidth so it wraps with the bitmap.
     */
    volatile Column[] columns;
    /**
     * Record index a render is currently reading from.
     */
    int logIndex;
    /**
     * Record where the next forward render starts, or -1 to take it from the column just left of
     * frontX; a backward render sets it to -1.
     */
    int frontLogMarker;
    /**
     * Record just past the chunk the next backward render reads, or -1 to take it from the column
     * right of backX; a forward render sets it to -1.
     */
    int backLogIndex;
    /**
     * Screen x of the cursor line.
     */
    int cursorX;
    /**
     * Set when the cursor moved, so drawCursorValues recomputes seekX and searches the log again
     * instead of reusing its cached chunk.
     */
    boolean seekPending = false;
    /**
     * Time value, in time-channel units, that lies under the cursor line.
     */
    float seekX = 0.0F;
    /**
     * Number of records held in scratchBuffer from the last cursor read; 0 forces a new read.
     */
    int validCount = 0;
    /**
     * Record index of the first row in scratchBuffer, added to the row offset to report the cursor
     * record.
     */
    int cursorChunkStart;
    int scrollOffset = 0;
    /**
     * Drag distance in pixels passed to setScrollPosition; positive when the finger moved left.
     */
    int scrollTarget;
    GraphHost listener;
    /**
     * Record index saved with the instance state, used by resetToRestorePosition as the first
     * record to draw.
     */
    int restorePosition;
    /**
     * While true, setScrollPosition and setScrollOffset ignore input; initBuffer sets it and so
     * does a restore of a position above 0.
     */
    boolean restoring;
    /**
     * Two 15 x 15 triangle images drawn next to cursor label groups; init draws both.
     */
    private Bitmap markerUp;
    private Bitmap markerDown;
    private GraphRenderThread renderThread;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * 0 when a drag started on the cursor line and moves the cursor, 1 when it scrolls the graph.
     */
    private int touchMode;
    private boolean scaling = false;
    private float lastTouchX = 0.0F;
    private int dragDelta;
    /**
     * Half-width in pixels of the touch band around the cursor line that starts a cursor drag.
     */
    private final int touchExpand;
    /**
     * Buffer x and time of the last tick label drawn, so the next drawTimeTicks can repaint it; -1
     * means no label is remembered.
     */
    private float labelX = -1.0F;
    private float labelTime = 0.0F;
    float defaultPixelsPerSample = pixelsPerSample;
    /**
     * The ring bitmap is held only weakly; drawBuffer creates a new one if it was collected.
     */
    WeakReference<Bitmap> bitmapRef;
    /**
     * Rows are read as [channel][record] for up to 32 records per read, with row 0 holding the
     * time channel and each series read from the row equal to its channel index.
     */
    private final double[][] sampleBuffer = new double[512][32];
    /**
     * Same layout as sampleBuffer but used only by the cursor search, so cursor reads do not
     * disturb render data.
     */
    final double[][] scratchBuffer = new double[512][32];
    /**
     * Gaps found during the current render, kept to draw their rotated labels in drawTimeTicks.
     */
    private final ArrayList<Dropout> dropouts = new ArrayList<Dropout>();

    /**
     * How far the current render should reach, in pixels; backward renders expect a value of 0 or
     * below, forward renders a positive one.
     */
    int viewWidthPx;

    int viewHeight = 0;

    private int surfaceWidth = 0;
    boolean logLoaded;

    Canvas bufferCanvas;

    boolean firstFrame = false;

    /**
     * Series to plot, rebuilt by reloadChannels from the series database and the channels present
     * in the log.
     */
    final ArrayList<AnimatedItem> series = new ArrayList<AnimatedItem>();

    /**
     * Points under the cursor for the current frame, with a y for each series plus one entry with
     * no series at y 0.
     */
    final ArrayList<CursorPoint> cursorPoints = new ArrayList<CursorPoint>();

    DataLogger logReader;
    /**
     * Channels passed to each read: the time channel 0 plus each series' channel, sorted
     * ascending.
     */
    int[] channelIds;

    /**
     * Raised while a pinch is in progress; setRedrawPending notifies lock so the render thread
     * sees the change.
     */
    volatile boolean redrawPending = false;

    boolean dirty = false;

    /**
     * Buffer x of the right (front) and left (back) ends of the drawn content; renders grow one
     * end and erase past the other when they meet.
     */
    float frontX;
    float backX;
    /**
     * Visible window in the ring bitmap, from scrollX to scrollXEnd; when scrollX is greater, the
     * window wraps past the buffer end.
     */
    int scrollX;
    int scrollXEnd;
    final Paint backgroundPaint = new Paint();

    /**
     * Monitor that the render thread can wait on; every input change and surfaceDestroyed notify
     * it.
     */
    final Object lock = new Object();

    /**
     * Adds offset to a buffer x with a single wrap at bufferWidth; see wrapIndex.
     */
    static int forwardScrollIndex(GraphSurfaceView view, int index, int offset) {
        return view.wrapIndex(index, offset);
    }

    static void drawBufferOn(GraphSurfaceView view, Canvas canvas) {
        view.drawBuffer(canvas);
    }

    static int backwardScrollIndex(GraphSurfaceView view, int index, int offset) {
        return view.wrapIndexBack(index, offset);
    }

    /**
     * Draws the cursor line at cursorX from gridTopY to the bottom of the view.
     */
    static void drawCursorLine(GraphSurfaceView view, Canvas canvas) {
        canvas.drawLine(view.cursorX, view.gridTopY, view.cursorX, view.viewHeight, view.cursorPaint);
    }

    /**
     * Finds the log record under the cursor line, computes each series' value and y there, reports
     * the record to the host, and draws the values in non-overlapping label groups.
     */
    static void drawCursorValues(GraphSurfaceView view, Canvas canvas) {
        view.cursorPoints.clear();
        view.cursorPoints.add(new CursorPoint(view, null, 0.0F));
        // Converts the screen cursor x into a buffer x and then into a column, whose recordIndex
        // gives the chunk where the search begins.
        int column = view.wrapIndex(view.scrollX, view.cursorX) / view.bucketWidth;
        int chunkStart = view.columns[column].recordIndex;
        // only the time channel is read while searching for the cursor sample
        int[] timeChannel = {0};
        boolean loaded;
        boolean steppedBack;
        // Without a pending seek and with a cached chunk, the earlier read is reused and no log
        // access happens.
        if (!view.seekPending && view.validCount != 0) {
            loaded = false;
            steppedBack = false;
        } else {
            view.logReader.setRecordIndex(chunkStart);
            view.cursorChunkStart = chunkStart;
            view.validCount = view.logReader.readValues(timeChannel, view.scratchBuffer, 32);
            float firstTime = (float) view.scratchBuffer[0][0];
            // Interpolates the time under the cursor from the column's own x and time. Example:
            // cursor at buffer x 230, column x 226, first time 12.0, 20 px per unit gives seekX 4
            // / 20 + 12.0 = 12.2.
            view.seekX = (view.wrapIndex(view.scrollX, view.cursorX) - view.columns[column].x) / view.pixelsPerSample + firstTime;
            loaded = true;
            steppedBack = false;
        }
        // Search chunk by chunk for the sample at seekX. Step back 32 records while the chunk
        // starts after it, but not before record 0, and step forward while it ends before it. Once
        // a step back has happened, no forward step is taken, so the search cannot bounce between
        // two chunks.
        while (view.validCount > 0) {
            if (view.seekPending && view.scratchBuffer[0][0] > view.seekX && chunkStart > 0) {
                chunkStart = Math.max(0, chunkStart - 32);
                steppedBack = true;
            } else {
                // Reached when not seeking, when this chunk's last time is at or past seekX, or
                // after any step back; otherwise the search moves one chunk forward.
                if (!view.seekPending || !(view.scratchBuffer[0][view.validCount - 1] < view.seekX) || steppedBack) {
                    view.seekPending = false;
                    int i = 0;
                    while (i < view.validCount) {
                        // Takes the first record whose time is at or past seekX, or the chunk's
                        // last record if none is.
                        if (!(view.scratchBuffer[0][i] >= view.seekX) && i != view.validCount - 1) {
                            i++;
                            continue;
                        }
                        // A fresh read carried only the time channel, so the series channels are
                        // read into scratchBuffer before taking values.
                        if (loaded) {
                            view.logReader.readValues(view.channelIds, view.scratchBuffer, 32);
                        }
                        for (AnimatedItem item : view.series) {
                            item.value = (float) view.scratchBuffer[item.channelIndex][i];
                            // Same band mapping as the renders: the y of item.min is the bottom of
                            // the series' band and item.max its top.
                            view.cursorPoints.add(new CursorPoint(view, item,
                                    view.textHeight + (item.division + 1) * (view.plotHeight / view.bandCount)
                                    - (item.value - item.min) * (view.plotHeight / view.bandCount / (item.max - item.min))));
                        }
                        // Reports the absolute record index under the cursor.
                        if (view.listener != null) {
                            view.listener.onCursorMoved(view.cursorChunkStart + i);
                        }
                        break;
                    }
                    break;
                }
                // The whole chunk is earlier than seekX, so move forward 32 records.
                chunkStart += 32;
            }
            // Reads only the time channel of the new chunk; if it returns 0 records the loop ends
            // and no values are labelled.
            view.logReader.setRecordIndex(chunkStart);
            view.cursorChunkStart = chunkStart;
            view.validCount = view.logReader.readValues(timeChannel, view.scratchBuffer, 32);
            loaded = true;
        }
        // Orders the points by the comparator; the grouping below walks them from the last entry
        // back to the second.
        Collections.sort(view.cursorPoints, new CursorPointComparator(view));
        // group the values so that their labels do not overlap
        float lastY = view.viewHeight;
        // A label takes about 35 px. A point with more than 35 px free below it starts a downward
        // group, one with more than 35 px free above it starts an upward group, and a crowded
        // point joins the newest downward group if it has room; otherwise it gets no label.
        ArrayList<LabelGroup> groups = new ArrayList<LabelGroup>();
        for (int i = view.cursorPoints.size() - 1; i > 0; i--) {
            if (lastY - view.cursorPoints.get(i).y > 35.0F) {
                LabelGroup group = new LabelGroup(view);
                group.items.add(view.cursorPoints.get(i).item);
                group.y = view.cursorPoints.get(i).y;
                group.upward = false;
                // Room below decides the group size. Example: lastY 480 and y 400 give (480 - 400)
                // / 35 = 2 labels.
                group.maxItems = (int) ((lastY - group.y) / 35.0F);
                groups.add(group);
                lastY = view.cursorPoints.get(i).y;
            } else if (view.cursorPoints.get(i).y - view.cursorPoints.get(i - 1).y > 35.0F) {
                LabelGroup group = new LabelGroup(view);
                group.items.add(view.cursorPoints.get(i).item);
                group.y = view.cursorPoints.get(i).y;
                group.upward = true;
                group.maxItems = (int) ((view.cursorPoints.get(i).y - view.cursorPoints.get(i - 1).y) / 35.0F);
                groups.add(group);
                lastY = view.cursorPoints.get(i).y;
            } else if (groups.size() > 0) {
                LabelGroup group = groups.get(groups.size() - 1);
                if (!group.upward && group.maxItems > group.items.size()) {
                    group.items.add(view.cursorPoints.get(i).item);
                }
            }
        }
        for (LabelGroup group : groups) {
            view.drawLabelGroup(canvas, group);
        }
    }

    /**
     * Sets up the ring bitmap and columns for the current view size and places the visible window
     * at the start of the buffer.
     */
    static void initBuffer(GraphSurfaceView view) {
        // Two screens of width let one screen be drawn off view while the other is shown.
        view.bufferWidth = view.getWidth() * 2;
        view.frontX = view.getWidth();
        view.backX = 0.0F;
        view.scrollXEnd = Math.round(view.frontX);
        view.scrollX = 0;
        view.firstFrame = true;
        view.frontLogMarker = 0;
        view.backLogIndex = 0;
        view.logIndex = 0;
        view.cursorX = 200;
        view.restoring = true;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Fills the new bitmap before the tile shader is set, so this first fill uses
        // backgroundPaint's plain colour.
        view.bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(view.bufferWidth, view.getHeight(), conf));
        view.bufferCanvas.setBitmap(view.bitmapRef.get());
        view.bufferCanvas.drawRect(0.0F, 0.0F, view.bufferWidth, view.getHeight(), view.backgroundPaint);
        // Example: a 480 px view gives bufferWidth 960 and (960 + 100) / 10 = 106 columns, of
        // which renders address the first 96.
        view.columns = new Column[(view.bufferWidth + 100) / view.bucketWidth];
        for (int i = 0; i < view.columns.length; i++) {
            view.columns[i] = new Column(view);
        }
        BitmapShader shader = new BitmapShader(view.tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.backgroundPaint.setShader(shader);
        view.getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Redraws the whole buffer around the record under the screen centre, after a zoom change, and
     * picks a tick spacing for the new scale.
     */
    static void redrawAroundCentre(GraphSurfaceView view) {
        // Screen centre to buffer x to column; the column's recordIndex becomes the centre record.
        view.cursorIndex = view.columns[(view.scrollX + view.getWidth() / 2) % view.bufferWidth / view.bucketWidth].recordIndex;
        view.bufferCanvas.drawRect(0.0F, 0.0F, view.bufferWidth, view.getHeight(), view.backgroundPaint);
        float centreX = view.columns[(view.scrollX + view.getWidth() / 2) % view.bufferWidth / view.bucketWidth].x;
        // render half a screen backwards and half a screen forwards from the centre
        view.viewWidthPx = -(view.getWidth() / 2);
        // backLogIndex one past the centre record makes the backward chunk end exactly at the
        // centre record.
        view.backLogIndex = view.cursorIndex + 1;
        view.backX = centreX;
        // Parks the front end half a buffer away so the backward render's overlap test does not
        // erase at once.
        view.frontX = (view.bufferWidth / 2 + centreX) % view.bufferWidth;
        // A negative viewWidthPx lets the backward render go on until half a screen has been drawn
        // behind the centre.
        view.renderBackward(false);
        // The forward render starts at the same centre record and x, so both halves join there.
        view.frontLogMarker = view.cursorIndex;
        view.viewWidthPx = view.getWidth() / 2;
        view.frontX = centreX;
        view.renderForward(false);
        view.viewWidthPx = 0;
        // Tick spacing from zoom: 60 px per unit or more gives 1, from 12 up to 60 gives 5, from 8
        // up to 12 gives 10 and below 8 gives 20.
        view.tickInterval = 1;
        if (view.pixelsPerSample < 60.0F) {
            view.tickInterval = 5;
        }
        if (view.pixelsPerSample < 12.0F) {
            view.tickInterval = 10;
        }
        if (view.pixelsPerSample < 8.0F) {
            view.tickInterval = 20;
        }
    }

    /**
     * Clears the buffer and columns so the next forward render starts at the saved record at the
     * left edge of the window, filling one screen; the saved position is cleared after use.
     */
    static void resetToRestorePosition(GraphSurfaceView view) {
        view.frontLogMarker = view.restorePosition;
        view.restorePosition = 0;
        view.backLogIndex = -1;
        view.scrollX = 0;
        view.backX = view.getWidth() - 1;
        view.frontX = view.getWidth();
        view.scrollXEnd = Math.round(view.frontX);
        view.viewWidthPx = view.getWidth();
        view.bufferCanvas.drawRect(0.0F, 0.0F, view.bufferWidth, view.getHeight(), view.backgroundPaint);
        // Column data refers to the old drawing, so it is zeroed along with the bitmap.
        for (Column column : view.columns) {
            column.x = 0.0F;
            column.recordIndex = 0;
        }
    }

    /**
     * Like resetToRestorePosition but starts from the record at the current left edge of the
     * window.
     */
    static void resetToScrollPosition(GraphSurfaceView view) {
        // Must read the column before scrollX is reset to 0 below.
        view.frontLogMarker = view.columns[view.scrollX / view.bucketWidth].recordIndex;
        view.backLogIndex = -1;
        view.scrollX = 0;
        view.backX = view.getWidth() - 1;
        view.frontX = view.getWidth();
        view.scrollXEnd = Math.round(view.frontX);
        view.viewWidthPx = view.getWidth();
        view.bufferCanvas.drawRect(0.0F, 0.0F, view.bufferWidth, view.getHeight(), view.backgroundPaint);
        for (Column column : view.columns) {
            column.x = 0.0F;
            column.recordIndex = 0;
        }
    }

    /**
     * Forces drawCursorValues to locate the cursor record again on its next call; always returns
     * true.
     */
    static boolean requestSeek(GraphSurfaceView view) {
        view.seekPending = true;
        return true;
    }

    /**
     * Renders the next stretch of the log ahead of frontX and moves the visible window forward.
     */
    static void scrollForward(GraphSurfaceView view) {
        view.renderForward(true);
    }

    /**
     * Clears the pending drag distance and returns 0.
     */
    static int clearScrollTarget(GraphSurfaceView view) {
        view.scrollTarget = 0;
        return 0;
    }

    public GraphSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Touch band around the cursor line, read from a dimension resource.
        touchExpand = (int) getResources().getDimension(R.dimen.log_viewer_cursorline_touch_area_expand);
        init(context);
    }

    public GraphSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchExpand = (int) getResources().getDimension(R.dimen.log_viewer_cursorline_touch_area_expand);
        init(context);
    }

    public GraphSurfaceView(Context context) {
        super(context);
        touchExpand = (int) getResources().getDimension(R.dimen.log_viewer_cursorline_touch_area_expand);
        init(context);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("graphInstanceState", super.onSaveInstanceState());

        // Saves the record at the left edge of the visible window so the restore can start drawing
        // there.
        bundle.putInt("restorePosition", columns[scrollX / bucketWidth].recordIndex);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The series choice may have changed while the view was gone, so the channel list is
        // rebuilt before restoring.
        if (ElleRenApplication.isGraphSeriesChanged()) {
            // the graph series configuration changed, so reload the channels
            ElleRenApplication.setGraphSeriesChanged(false);
            reloadChannels();
        }
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            restorePosition = bundle.getInt("restorePosition");
            // A saved position of 0 does not set restoring, so input stays active.
            if (restorePosition > 0) {
                restoring = true;
            }
            super.onRestoreInstanceState(bundle.getParcelable("graphInstanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    /**
     * Creates the gesture detectors, log reader and canvas, configures every paint, and builds the
     * two marker images.
     */
    private void init(Context context) {
        gestureDetector = new GestureDetector(ElleRenApplication.getInstance(), new GestureListener(this));
        logReader = new DataLogger();
        logLoaded = false;
        scaleDetector = new ScaleGestureDetector(context, new GraphScaleListener(this));

        bufferCanvas = new Canvas();

        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setAntiAlias(false);
        gridPaint.setFilterBitmap(false);
        gridPaint.setDither(false);
        gridPaint.setColor(Color.GRAY);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(false);
        backgroundPaint.setFilterBitmap(false);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(getResources().getColor(R.color.logviewer_background));
        tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cf_tile_1b);

        overlayPaint.setColor(0x80FFFFFF);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        overlayPaint.setStrokeWidth(1.0f);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setTextSize(10);

        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setStrokeWidth(1.0f);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.log_viewer_timetick_text_size));


        bitmapPaint.setFilterBitmap(false);

        tickPaint.setColor(getResources().getColor(R.color.logviewer_tickline));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1.0f);
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(getResources().getDimension(R.dimen.log_viewer_timetick_text_size));

        cursorPaint.setColor(getResources().getColor(R.color.logviewer_cursorline));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(1.0f);
        DashPathEffect dashEffect = new DashPathEffect(new float[]{getResources().getDimension(R.dimen.cursor_line_dash_interval), getResources().getDimension(R.dimen.cursor_line_dash_interval)}, 0);
        cursorPaint.setPathEffect(dashEffect);

        timestampPaint.setColor(getResources().getColor(R.color.logviewer_timestamp));
        timestampPaint.setStyle(Paint.Style.FILL);
        timestampPaint.setStrokeWidth(1.0f);
        timestampPaint.setAntiAlias(true);
        timestampPaint.setTextSize(getResources().getDimension(R.dimen.log_viewer_timetick_text_size));
        // Example: a 16 px timestamp text gives a 20 px time-label strip.
        textHeight = (int) Math.round(timestampPaint.getTextSize() * 1.25);

        titlePaint.setColor(Color.WHITE);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setStrokeWidth(1.0f);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(14);

        fillPaint.setColor(0x4000586F);
        fillPaint.setStyle(Paint.Style.FILL);

        seriesPaint.setStyle(Paint.Style.STROKE);
        seriesPaint.setStrokeWidth(3.0f);
        seriesPaint.setAntiAlias(true);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Canvas can = new Canvas();
        markerUp = Bitmap.createBitmap(15, 15, conf);
        markerDown = Bitmap.createBitmap(15, 15, conf);

        // Triangle with its apex at the top centre, filled with the translucent overlay paint into
        // markerDown.
        Path p = new Path();
        p.moveTo(0, 15);
        p.lineTo(7, 0);
        p.lineTo(15, 15);
        p.close();
        can.setBitmap(markerDown);
        can.drawPath(p, overlayPaint);
        // markerUp is the same triangle turned 180 degrees about (7, 7).
        can.setBitmap(markerUp);
        Matrix matrix = new Matrix();
        matrix.setRotate(180, 7, 7);
        can.drawBitmap(markerDown, matrix, null);

        // Register for events related to SurfaceView life cycle
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().addCallback(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
    }

    /**
     * Reloads channels if needed, records the surface size, splits the height into label strip and
     * plot, and starts the render thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ElleRenApplication.isGraphSeriesChanged()) {
            // the graph series configuration changed, so reload the channels
            ElleRenApplication.setGraphSeriesChanged(false);
            reloadChannels();
        }
        firstFrame = false;
        synchronized (this) {
            surfaceWidth = getWidth();
        }
        viewHeight = getHeight();
        // One pixel is kept free below the bands.
        plotHeight = viewHeight - textHeight - 1;
        labelBaseline = textHeight;
        Handler viewUpdateHandler = new Handler();
        renderThread = new GraphRenderThread(this, holder);
        renderThread.setName("GraphSurfaceView_thread");
        renderThread.setRunning(true);

        renderThread.start();

    }

    /**
     * Stops the render thread before the surface goes away so it does not draw to a released
     * surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop the render thread and wait for it to finish
        renderThread.setRunning(false);
        // Wakes the thread if it is waiting on lock, so it can see the stop flag.
        synchronized (lock) {
            lock.notify();
        }
        boolean retry = true;
        // Keeps joining until the thread has ended, even if this thread is interrupted.
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    /**
     * Draws log data to the right of frontX for up to viewWidthPx pixels, records each sample in
     * columns, erases stale content it runs into, draws ticks, then advances frontX and, when
     * asked, the visible window.
     */
    private void renderForward(boolean updatePositions) {
        dropoutPath.rewind();
        dropouts.clear();
        // After a backward render the remembered label and back marker no longer apply, so both
        // are cleared.
        if (backLogIndex != -1) {
            labelX = -1;
            backLogIndex = -1;
        }
        if (frontLogMarker != -1) {
            logIndex = frontLogMarker;
        } else {
            // Without a marker, the record comes from the column just left of frontX, wrapping to
            // the last column, and frontX snaps to that column's x.
            int column = (int) (frontX / bucketWidth) - 1;
            if (column < 0)
                column = columns.length - 1;
            logIndex = columns[column].recordIndex;
            frontX = columns[column].x;
        }

        float dx = frontX;
        float startTime = 0;
        int lastBucket = -9999;
        float time = 0;
        float dropoutOffset = 0;
        float columnx = 0;
        float chunkDropoutOffset = 0;
        double minTime = 0;
        float totalSamples = 0;
        int firstTime = 1;

        // Reads chunks of 32 records until a chunk is short or the drawing passes viewWidthPx.
        while (true) {
            logReader.setRecordIndex(logIndex);
            int result = logReader.readValues(channelIds, sampleBuffer, 32);
            if (result == 0)
                break;

            seriesLoop:
            for (AnimatedItem t : series) {
                // Each series path starts at frontX with the first sample of the first chunk,
                // whose time becomes the zero point for x.
                if (firstTime == 1) {
                    t.path.rewind();

                    // Each series has its own band of h = plotHeight / bandCount px (integer
                    // division). Value min sits at the band bottom, textHeight + (division + 1) *
                    // h, and max at its top. Example: plotHeight 400, bandCount 2, division 0 puts
                    // min at textHeight + 200 and max at textHeight.
                    t.path.moveTo(frontX, (float) (textHeight + (t.division + 1) *
                            (plotHeight / bandCount) - (sampleBuffer[t.channelIndex][0] - t.min) * (plotHeight / bandCount / (t.max - t.min))));

                    minTime = sampleBuffer[0][0];

                }
                int i = 0;
                float dropoutStart = dx;
                // Every series goes over the same chunk, so gap offset and bucket state restart
                // from the chunk's starting values and all series get the same x per record.
                dropoutOffset = chunkDropoutOffset;
                int bucket = lastBucket;
                while (i < result) {
                    // Raw x before removing gaps: time since the first sample times the scale,
                    // plus frontX.
                    time = (float) (pixelsPerSample * (sampleBuffer[0][i] - minTime) + frontX);

                    // if there's a time gap here, close it up and mark it
                    if (time > pixelsPerSample * 2.0F + dropoutStart) {
                        // A step of more than two units of time is squeezed so the sample lands 3
                        // px after the previous one. Example: 20 px per unit, previous raw x 100,
                        // raw x 200: offset grows by 97 and the sample lands at 103.
                        dropoutOffset = time - dropoutStart + dropoutOffset - 3.0F;
                        // Only the first series adds the gap bar and its Dropout, so they are not
                        // repeated per series.
                        if (t == series.get(0)) {
                            dropoutPath.addRect(time - dropoutOffset, 0, time - dropoutOffset + 3, bitmapRef.get().getHeight(), Path.Direction.CW);
                            dropouts.add(new Dropout(this, time - dropoutOffset, time - dropoutStart + 3.0F));
                        }
                    }
                    columnx = time - dropoutOffset;

                    t.path.lineTo(columnx, (float) (textHeight + (t.division + 1) *
                            (plotHeight / bandCount) - (sampleBuffer[t.channelIndex][i] - t.min) * (plotHeight / bandCount / (t.max - t.min))));

                    // Every bucket from the previous sample's bucket through this one gets this
                    // record and its wrapped x, so buckets skipped by a wide step point at the
                    // following sample.
                    lastBucket = (int) (columnx / bucketWidth);
                    if (bucket == -9999 || bucket == lastBucket - 1) {
                        bucket = lastBucket;
                    }
                    for (; bucket <= lastBucket; bucket++) {
                        columns[bucket % (bufferWidth / bucketWidth)].recordIndex = logIndex + i;
                        columns[bucket % (bufferWidth / bucketWidth)].x = columnx % bufferWidth;
                    }

                    // Past 1.5 times viewWidthPx the chunk is cut after this sample; result
                    // shrinks, so the later series stop at the same record.
                    if (columnx - frontX > viewWidthPx * 1.5F) {
                        result = i + 1;
                        continue seriesLoop;
                    }
                    i++;
                    bucket = lastBucket;
                    dropoutStart = time;
                }
                lastBucket = bucket;
                time = dropoutStart;
            }
            // Moves past the records drawn; startTime stays at the very first sample and
            // totalSamples is the time span drawn so far.
            logIndex += result;
            if (firstTime == 1) {
                firstTime = 0;
                startTime = (float) sampleBuffer[0][0];
            }
            totalSamples = (float) sampleBuffer[0][result - 1] - startTime;
            chunkDropoutOffset = dropoutOffset;
            // Continues only while short of viewWidthPx and the chunk was full; a short chunk
            // means the end of the log was reached.
            if (columnx - frontX < viewWidthPx && result == 32) {
                dx = time;
            } else {
                break;
            }
        }
        int tickStartX = (int) frontX;
        // Drawn width in pixels: the time span times the scale, less the pixels removed by gaps.
        int xw = (int) Math.ceil(pixelsPerSample * totalSamples) - (int) chunkDropoutOffset;
        // Erases ahead if the new drawing reaches backX, either directly or after wrapping past
        // the buffer end.
        if (backX >= frontX &&
                frontX + xw >= backX ||
                backX < frontX
                        && frontX + xw >= bufferWidth &&
                        wrapOffset(frontX, xw) >= backX) {
            // need to erase back
            int eraseWidth = roundUpToHundred(xw);
            Log.d(TAG, "eraseFront " + eraseWidth);
            // The erase is rounded up to whole hundreds of pixels and split in two where it
            // crosses the buffer end. Example: xw 237 erases 300 px from backX.
            if (backX + eraseWidth >= bufferWidth) {
                bufferCanvas.drawRect(backX, 0, bufferWidth - 1, viewHeight - 1, backgroundPaint);
                bufferCanvas.drawRect(0, 0, eraseWidth - (bufferWidth - backX), viewHeight - 1, backgroundPaint);
            } else {
                bufferCanvas.drawRect(backX, 0, backX + eraseWidth, viewHeight - 1, backgroundPaint);
            }
            backX = wrapOffset(backX, eraseWidth);
        }

        // Paths hold unwrapped x, so any part beyond bufferWidth is drawn again shifted left by a
        // full buffer width to appear at the buffer start.
        for (AnimatedItem t : series) {
            seriesPaint.setColor(t.colour);

            bufferCanvas.drawPath(t.path, seriesPaint);
        }

        if (frontX + xw > bufferWidth) {
            for (AnimatedItem t : series) {

                seriesPaint.setColor(t.colour);
                t.path.offset(-bufferWidth, 0);
                bufferCanvas.drawPath(t.path, seriesPaint);
            }
        }
        // Gap bars are drawn in place and one buffer width to the left, then the path is shifted
        // back.
        bufferCanvas.drawPath(dropoutPath, gridPaint);
        dropoutPath.offset(-bufferWidth, 0);
        bufferCanvas.drawPath(dropoutPath, gridPaint);
        dropoutPath.offset(bufferWidth, 0);

        // Draw timeTicks/labels in front of graph data
        drawTimeTicks(tickStartX, startTime, totalSamples);

        // The last plotted x becomes the new front end, wrapped into the buffer.
        frontX = columnx;
        if (frontX >= bufferWidth) {
            frontX -= bufferWidth;
        }
        int drawWidth = (int) (pixelsPerSample * totalSamples) - (int) chunkDropoutOffset;
        // The window moves by the width drawn, but never by more than viewWidthPx.
        if (updatePositions) {
            if (drawWidth < viewWidthPx) {
                scrollX = wrapIndex(scrollX, drawWidth);
                scrollXEnd = wrapIndex(scrollXEnd, drawWidth);
            } else {
                scrollX = wrapIndex(scrollX, viewWidthPx);
                scrollXEnd = wrapIndex(scrollXEnd, viewWidthPx);
            }
        }
        // The next forward render restarts at the last drawn record so the line continues without
        // a break.
        frontLogMarker = logIndex - 1;
    }

    /**
     * Mirror of renderForward: draws log data to the left of backX, newest record first, records
     * columns, erases what it reaches behind frontX, and moves backX and optionally the window
     * left.
     */
    final void renderBackward(boolean updatePositions) {
        // After a forward render the remembered label and front marker no longer apply.
        if (frontLogMarker != -1) {
            labelX = -1;
            frontLogMarker = -1;
        }
        dropoutPath.rewind();
        dropouts.clear();
        if (backLogIndex != -1) {
            logIndex = backLogIndex - 32;
        } else {
            // Without a back index, starts from the column just right of backX and reads the 32
            // records ending at its record, snapping backX to its x.
            int column = (int) (backX / bucketWidth) + 1;
            if (column >= columns.length)
                column = 0;
            logIndex = columns[column].recordIndex - 32 + 1;

            backX = columns[column].x;
        }

        float dx = backX;
        int firstTime = 1;
        float startTime = 0;
        float totalSamples = 0;
        double minTime = 0;
        int lastBucket = -9999;
        float dropoutOffset = 0;
        float chunkDropoutOffset = 0;
        float columnx = 0;
        float dropoutPos = 0;
        // A start before record 0 draws nothing and zeroes viewWidthPx.
        if (logIndex < 0) {
            viewWidthPx = 0;
        } else {
            int result;

            while (true) {
                logReader.setRecordIndex(logIndex);

                result = logReader.readValues(channelIds, sampleBuffer, 32);

                if (result == 0) {
                    dropoutOffset = chunkDropoutOffset;
                    break;
                }
                for (AnimatedItem t : series) {
                    if (firstTime == 1) {
                        t.path.rewind();

                        // Each path starts at backX with the newest sample of the first chunk,
                        // whose time becomes the zero point for x.
                        t.path.moveTo(backX, (float) (textHeight + (t.division + 1) *
                                (plotHeight / bandCount) - (sampleBuffer[t.channelIndex][result - 1] - t.min) * (plotHeight / bandCount / (t.max - t.min))));

                        minTime = sampleBuffer[0][result - 1];

                    }
                    dropoutPos = dx;
                    dropoutOffset = chunkDropoutOffset;
                    for (int i = result - 1; i >= 0; i--) {
                        // x moves left by the scale times the time before the newest sample.
                        float time = (float) (backX - pixelsPerSample * (minTime - sampleBuffer[0][i]));

                        // if there's a time gap here, jump back
                        if (time < (dropoutPos - 2 * pixelsPerSample)) {
                            // A step back of more than two units of time is squeezed so the sample
                            // lands 3 px left of the newer one.
                            dropoutOffset = dropoutOffset + (dropoutPos - time) - 3;
                            if (t == series.get(0)) {
                                dropoutPath.addRect(time + dropoutOffset, 0, time + dropoutOffset + 3, bitmapRef.get().getHeight(), Path.Direction.CW);
                                dropouts.add(new Dropout(this, time + dropoutOffset, dropoutPos - time + 3));
                            }
                        }
                        dropoutPos = time;
                        columnx = time + dropoutOffset;

                        t.path.lineTo(columnx, (float) (textHeight + (t.division + 1) *
                                (plotHeight / bandCount) - (sampleBuffer[t.channelIndex][i] - t.min) * (plotHeight / bandCount / (t.max - t.min))));

                        // Floor keeps bucket numbers right for negative x; adding the column count
                        // before the modulo keeps the index non-negative.
                        final int column = (int) Math.floor(columnx / bucketWidth);
                        if (lastBucket == -9999 || lastBucket == column + 1) {
                            lastBucket = column;
                        }
                        while (lastBucket >= column) {
                            columns[(lastBucket + bufferWidth / bucketWidth) % (bufferWidth / bucketWidth)].recordIndex = logIndex + i;
                            // x below 0 has wrapped past the buffer start, so the stored x is
                            // moved into range.
                            if (columnx < 0) {
                                columns[(lastBucket + bufferWidth / bucketWidth) % (bufferWidth / bucketWidth)].x = columnx + bufferWidth;
                            } else {
                                columns[(lastBucket + bufferWidth / bucketWidth) % (bufferWidth / bucketWidth)].x = columnx;
                            }
                            lastBucket--;
                        }
                        lastBucket = column;
                    }
                }
                if (firstTime == 1) {
                    firstTime = 0;
                    startTime = (float) sampleBuffer[0][result - 1];
                }
                totalSamples = startTime - (float) sampleBuffer[0][0];
                // Stops when the chunk before this one would start below record 0; result 0 leaves
                // logIndex on this chunk's start.
                if (logIndex - 32 < 0) {
                    result = 0;
                    break;
                } else {
                    logIndex -= result;
                }
                // Continues while the drawing is still less than viewWidthPx behind backX, which
                // with a negative viewWidthPx means until that many pixels have been drawn.
                if (columnx - backX > viewWidthPx && result == 32) {
                    chunkDropoutOffset = dropoutOffset;
                    dx = dropoutPos;
                } else {
                    break;
                }
            }

            // Returns logIndex to the start of the oldest chunk read.
            logIndex += result;
            int xw = (int) Math.ceil(pixelsPerSample * totalSamples) - (int) dropoutOffset;
            // Erases behind frontX if the new drawing reaches it, directly or after wrapping below
            // x 0.
            if (frontX <= backX &&
                    backX - xw <= frontX ||
                    frontX > backX &&
                            backX - xw < 0 &&
                            wrapOffsetBack(backX, xw) <= frontX) {
                // need to erase back
                int eraseWidth = roundUpToHundred(xw);
                Log.d(TAG, "eraseBack " + eraseWidth);
                if (frontX - eraseWidth < 0) {
                    bufferCanvas.drawRect(0, 0, frontX, viewHeight - 1, backgroundPaint);
                    bufferCanvas.drawRect(bufferWidth - eraseWidth + frontX, 0, bufferWidth - 1, viewHeight - 1, backgroundPaint);
                } else {
                    bufferCanvas.drawRect(frontX - eraseWidth, 0, frontX, viewHeight - 1, backgroundPaint);
                }
                frontX = wrapOffsetBack(frontX, -eraseWidth);
            }

            for (AnimatedItem t : series) {
                seriesPaint.setColor(t.colour);

                bufferCanvas.drawPath(t.path, seriesPaint);
            }

            // Parts of the paths below x 0 are drawn again one buffer width to the right.
            if (backX - xw < 0) {
                for (AnimatedItem t : series) {

                    seriesPaint.setColor(t.colour);
                    t.path.offset(bufferWidth, 0);
                    bufferCanvas.drawPath(t.path, seriesPaint);
                }
            }
            bufferCanvas.drawPath(dropoutPath, gridPaint);
            dropoutPath.offset(bufferWidth, 0);
            bufferCanvas.drawPath(dropoutPath, gridPaint);
            dropoutPath.offset(-bufferWidth, 0);

            backX = columnx;
            if (backX < 0)
                backX = bufferWidth + backX;
            // Draw timeTicks/labels in front/behind of graph data
            drawTimeTicks(backX, startTime - totalSamples, totalSamples);
            if (updatePositions) {
                if (xw < viewWidthPx) {
                    scrollX = wrapIndexBack(scrollX, xw);
                    scrollXEnd = wrapIndexBack(scrollXEnd, xw);
                } else {
                    scrollX = wrapIndexBack(scrollX, viewWidthPx);
                    scrollXEnd = wrapIndexBack(scrollXEnd, viewWidthPx);
                }
            }
            // One past the oldest chunk start makes the next backward chunk end on the oldest
            // drawn record. Example: oldest chunk start 100 gives backLogIndex 101 and a next
            // chunk of 69 to 100.
            logIndex++;
            backLogIndex = logIndex;
        }
    }

    /**
     * Rounds up to a multiple of 100: 237 gives 300, 300 stays 300.
     */
    private static int roundUpToHundred(int val) {
        return ((val + 99) / 100) * 100;

    }

    /**
     * Adds offset and wraps once at bufferWidth; a sum needing more than one wrap is not reduced
     * further. Example: 900 + 100 with bufferWidth 960 gives 40.
     */
    private float wrapOffset(float v, int offset) {
        return (v + offset >= bufferWidth) ? v + offset - bufferWidth : v + offset;
    }

    private int wrapIndex(int v, int offset) {
        return (v + offset >= bufferWidth) ? v + offset - bufferWidth : v + offset;
    }

    /**
     * Adds offset and wraps once below 0. Example: 30 - 100 with bufferWidth 960 gives 890.
     */
    private int wrapIndexBack(int v, int offset) {
        return (v + offset < 0) ? bufferWidth + (v + offset) : v + offset;
    }
    private float wrapOffsetBack(float v, int offset) {
        return (v + offset < 0) ? bufferWidth + (v + offset) : offset + v;
    }

    /**
     * Draws tick lines and m:ss labels for each multiple of tickInterval inside the drawn time
     * span, plus rotated labels for each gap in this render.
     */
    private void drawTimeTicks(float dx, float minTime, float totalSamples) {
        // First tick is the next multiple above the truncated start time. Example: start 12.3 with
        // interval 5 gives 15.
        int i = ((int) (minTime / tickInterval) + 1) * tickInterval;

        // Erase the previous label and draw it again
        if (labelX >= 0) {
            // The remembered label was drawn by the previous render in the same direction, and is
            // repainted on fresh background.
            bufferCanvas.drawRect(labelX, 0, labelX + 100, textHeight, backgroundPaint);
            bufferCanvas.drawRect(labelX - bitmapRef.get().getWidth(), 0, labelX + 100 - bitmapRef.get().getWidth(), textHeight, backgroundPaint);

            // Formats as minutes and zero-padded seconds; 75 becomes 1:15.
            String label = "" + (int) labelTime / 60 + ":" + ((int) labelTime % 60 < 10 ? "0" : "") + (int) labelTime % 60;
            bufferCanvas.drawText(label, labelX, labelBaseline, timestampPaint);
            bufferCanvas.drawText(label, labelX - bitmapRef.get().getWidth(), labelBaseline, timestampPaint);
        }

        while (i <= (minTime + totalSamples)) {
            // Tick x ignores gaps, as it is measured from the start time by the scale alone.
            float x = (float) ((i - minTime)) * pixelsPerSample + dx;
            if (x > bufferWidth)
                x -= bufferWidth;

            String label = "" + i / 60 + ":" + (i % 60 < 10 ? "0" : "") + i % 60;
            bufferCanvas.drawText(label, x, labelBaseline, timestampPaint);
            // Each label and line is also drawn one buffer width to the left, so a part hanging
            // past the right edge shows at the buffer start.
            bufferCanvas.drawText(label, x - bitmapRef.get().getWidth(), labelBaseline, timestampPaint);

            bufferCanvas.drawLine(x, gridTopY, x, viewHeight - 1, tickPaint);
            bufferCanvas.drawLine(x - bitmapRef.get().getWidth(), gridTopY, x - bitmapRef.get().getWidth(), viewHeight - 1, tickPaint);
            labelTime = i;
            labelX = x;
            i += tickInterval;
        }
        // Gap labels are turned 90 degrees about (x, 20) and the canvas is turned back after each
        // one.
        for (Dropout d : dropouts) {
            bufferCanvas.rotate(90, d.x, 20);
            bufferCanvas.drawText(ElleRenApplication.getInstance().getString(R.string.graph_marker_comms_dropout), d.x - 15, 30, tickPaint);
            bufferCanvas.rotate(-90, d.x, 20);
        }

    }

    /**
     * Draws the marker and value labels of one group at the cursor line, below its point for a
     * downward group and above it for an upward one, and sets hitRect to the labels' area.
     */
    private void drawLabelGroup(Canvas c, LabelGroup g) {
        if (!g.upward) {
            // Labels use 20 px rows starting 15 px below the point. Example: y 300 with two items
            // gives baselines 330 and 350.
            hitRect.set(cursorX - 25, g.y + 15, cursorX + 25, g.y + 15 + g.items.size() * 20);
            c.drawBitmap(markerDown, cursorX - markerUp.getWidth() / 2, g.y, null);
            int count = 0;
            for (AnimatedItem i : g.items) {
                if (i != null) {
                    // showDecimals formats the float value; otherwise the value is rounded to a
                    // whole number first.
                    if (i.showDecimals) {
                        String label = i.label + " " + String.format(i.format, i.value);
                        c.drawText(label, cursorX - 25 + 5, g.y + 15 + (++count * 20) - 5, timeTextPaint);
                    } else {
                        // numeric
                        String label = i.label + " " + String.format(i.format, Math.round(i.value));
                        c.drawText(label, cursorX - 25 + 5, g.y + 15 + (++count * 20) - 5, timeTextPaint);
                    }
                }
            }
        } else {
            // Upward rows stack up from 15 px above the point. Example: y 300 gives baselines 280,
            // 260 and so on.
            hitRect.set(cursorX - 25, g.y - (15 + g.items.size() * 20), cursorX + 25, g.y - 15);

            c.drawBitmap(markerUp, cursorX - markerDown.getWidth() / 2, g.y - 15, null);
            int count = 0;
            for (AnimatedItem i : g.items) {
                if (i != null) {
                    if (i.showDecimals) {
                        String label = i.label + " " + String.format(i.format, i.value);
                        c.drawText(label, cursorX - 25 + 5, g.y - (15 + (count * 20)) - 5, timeTextPaint);
                        count++;
                    } else {
                        String label = i.label + " " + String.format(i.format, Math.round(i.value));
                        c.drawText(label, cursorX - 25 + 5, g.y - (15 + (count++ * 20)) - 5, timeTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Loads the log, stores its channel long names in the series database and rebuilds the series
     * list from the log's channels.
     */
    public final void loadLog(String logPath) {
        logReader.loadLog(logPath);
        logLoaded = true;
        new GraphSeriesDatabase(ElleRenApplication.getInstance());
        GraphSeriesDatabase.setSeriesNames(logReader.getLongNames());

        reloadChannels( );
    }

    /**
     * Rebuilds series from the database, keeping only series whose channel is in the log and whose
     * division is between 1 and the maximum, and stores the division zero-based.
     */
    private void reloadChannels() {
        GraphSeriesDatabase graphSeriesDatabase = new GraphSeriesDatabase(ElleRenApplication.getInstance());
        final int maxDivisions = AppSettings.getMaxDivision();
        series.clear();
        for (GraphSeries s : graphSeriesDatabase.getSeries()) {
            int chIdx = logReader.indexOfChannel(s.name);
            if (chIdx >= 0 && s.division > 0 && s.division <= maxDivisions) {
                String shortName = logReader.getShortName(chIdx);
                AnimatedItem gs = new AnimatedItem(this, chIdx, s.name, s.colour, s.division - 1, shortName);
                series.add(gs);
                // bandCount becomes the largest division in use and is never lowered here.
                if (s.division > bandCount)
                    bandCount = s.division;
            }
        }
        // Example: series on channels 7 and 3 give channelIds [0, 3, 7].
        channelIds = new int[series.size() + 1]; //+1 for time
        for (int i = 0; i < series.size(); i++) {
            channelIds[i + 1] = series.get(i).channelIndex;
        }
        channelIds[0] = 0;
        Arrays.sort(channelIds);
    }

    /**
     * Takes the size offered for both EXACTLY and AT_MOST modes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fall back to 300 pixels when the size is not constrained
        int desiredWidth = 300;
        int desiredHeight = 300;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Measure Width
        int width;
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = desiredWidth;
        }

        // Measure Height
        int height;
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Hands a drag distance in pixels to the render thread and forgets the centre record; ignored
     * while restoring.
     */
    public final void setScrollPosition(int position) {
        if (!restoring) {
            scrollTarget = position;
            cursorIndex = -1;
            synchronized (lock) {
                lock.notify();
            }

        }

    }

    public final void setScrollOffset(int position) {
        if (!restoring) {
            // Scales the offset down by 1.7; 170 becomes 100.
            scrollOffset = (int) (position / 1.7f);
            synchronized (lock) {
                lock.notify();
            }

        }

    }

    private void setRedrawPending(final boolean pending) {
        redrawPending = pending;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Copies the visible window of the ring bitmap to the screen canvas, holding the view's
     * monitor while it does.
     */
    private synchronized void drawBuffer(Canvas c) {
        // A collected bitmap is replaced by a new one of the same size, which holds none of the
        // earlier drawing.
        if (bitmapRef == null || bitmapRef.get() == null) {
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(bufferWidth, getHeight(), conf));
            bufferCanvas.setBitmap(bitmapRef.get());
        }
        // Wrapped window: the tail from scrollX to the buffer end goes to the screen start, then
        // the buffer start up to scrollXEnd follows. Example: bufferWidth 960, scrollX 700,
        // scrollXEnd 220 gives a 260 px piece then a 220 px piece.
        if (scrollX > scrollXEnd) {
            // need to draw part 2 and then offset the remainder
            c.drawRect(bufferWidth - 1 - scrollX, 0, bufferWidth - scrollX, getHeight(), backgroundPaint);
            c.drawBitmap(bitmapRef.get(), new Rect(scrollX, 0, bufferWidth - 1, getHeight() - 1), new Rect(0, 0, bufferWidth - 1 - scrollX, getHeight() - 1), bitmapPaint);
            c.drawBitmap(bitmapRef.get(), new Rect(0, 0, scrollXEnd,
                    getHeight() - 1), new Rect(bufferWidth - scrollX, 0, getWidth() - 1, getHeight() - 1), bitmapPaint);
        } else {
            c.drawBitmap(bitmapRef.get(), new Rect(scrollX, 0, scrollXEnd, getHeight() - 1), new Rect(0, 0,
                    getWidth() - 1, getHeight() - 1), bitmapPaint);
        }

        // Lines in the background paint along the right and bottom edges of the view.
        c.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), backgroundPaint);
        c.drawLine(0, getHeight() - 0.5f, getWidth(), getHeight() - 0.5f, backgroundPaint);
    }

    @Override
    public final void setCursorPosition(int position) {
        // not used

    }

    @Override
    public final void attachHost(GraphHost listener) {
        this.listener = listener;
    }

    /**
     * Lets the gesture detector act first, then handles pinch zoom, scrolling and cursor drags;
     * returns false only for a move outside the view's x range.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            Log.d(TAG, "touchevent: Graph gestureDetector.onTouchEvent has returned true");
            return true;
        } else {
            boolean consumed = true;
            float y = e.getY();
            float x = e.getX();
            // The scale detector is fed screen coordinates, then the event's own coordinates are
            // put back for the code below.
            e.setLocation(e.getRawX(), e.getRawY());
            scaleDetector.onTouchEvent(e);
            e.setLocation(x, y);
            if (scaleDetector.isInProgress()) {
                scaling = true;
                setRedrawPending(true);
            } else {
                switch (e.getAction()) {
                    default:
                        break;
                    // A press within touchExpand of the cursor line starts a cursor drag; any
                    // other press starts a scroll.
                    case MotionEvent.ACTION_DOWN:

                        scaling = false;
                        lastTouchX = e.getX();
                        if (lastTouchX > cursorX - touchExpand
                                && lastTouchX < cursorX + touchExpand) {
                            touchMode = 0;
                        } else {
                            touchMode = 1;
                        }

                        break;
                    case MotionEvent.ACTION_UP: {
                        scaling = false;
                        setRedrawPending(false);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // After a pinch, moves only clear the redraw flag until the next press or
                        // release.
                        if (scaling) {
                            setRedrawPending(false);
                        }
                        else if (e.getX() < 1 || e.getX() > getWidth()) {
                            // Moves outside the view's x range are left to other handlers.
                            consumed = false;
                        } else {

                            // Scroll
                            if (e.getPointerCount() > 1 || (int) e.getX() == (int) lastTouchX) {
                                // stay still while multi-touch or without movement
                            } else {
                                // Positive when the finger moved left. Example: last x 150 and new
                                // x 140 give 10.
                                dragDelta = (int) lastTouchX - (int) e.getX();
                                lastTouchX = e.getX();
                                if (touchMode == 1) {
                                    setScrollPosition(dragDelta);
                                }

                                // Cursor
                                else if (touchMode == 0) {
                                    // Moves the cursor line and asks for a new cursor search, then
                                    // wakes the render thread.
                                    cursorX = (int) e.getX();
                                    seekPending = true;
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return consumed;

        }
    }
}
