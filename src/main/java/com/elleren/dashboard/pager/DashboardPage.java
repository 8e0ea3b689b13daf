package com.elleren.dashboard.pager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.elleren.debuglog.DebugLog;
import com.elleren.dashboard.DashboardFragment;
import com.elleren.dashboard.component.ComponentBase;

/** Renders one dashboard page, buffering it in a pooled bitmap. */
public class DashboardPage
{
    private static final String TAG = DashboardPage.class.getName();
    /** Used to buffer the frame. */
    private Bitmap poolBitmap;
    private Paint bitmapPaint;

    /** If set, the buffered frame needs redrawing and is no longer valid. */
    private boolean needsRedraw;
    private BackgroundRenderer backgroundRenderer;
    /**
     * Counts the blits still owed to the canvas after a buffered frame is handed to the fragment.
     * It is set to 2 on each handover.
     */
    private int drawsRemaining;
    /**
     * Once set, the page never asks the pool again and always renders straight to the given
     * canvas.
     */
    private boolean outOfMemory = false;
    private int width;
    private int height;
    private com.elleren.dashboard.controller.DashboardPage model;
    /** Used to resync the cached bitmap with the front. */
    DashboardFragment callback;
    private int index;

    public DashboardPage(int width, int height, com.elleren.dashboard.controller.DashboardPage model, int pageIndex)
    {
        super();

        this.model = model;
        index = pageIndex;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(false);

        // The page will be refreshed on first draw
        needsRedraw = true;

        this.width = width;
        this.height = height;
    }

    /**
     * Free resources used by this page.
     */
    public final void freeResources()
    {
        DebugLog.getInstance().debug("Dashboard page freeing resources");
        // The pool recycles the bitmap, so the fragment is handed null below and no longer holds
        // it.
        BitmapPool.releaseBitmaps(this);
        poolBitmap = null;
        releasePoolBitmap();
        if (callback != null) {
            callback.setBackgroundBitmap(null);
            callback = null;
        }
    }

    /**
     * Render a page.
     *
     * @param c the canvas on which to draw
     */
    public final void draw(final Canvas c, int xOffset, int width)
    {
        drawWithCallback(c, xOffset, width, null);
    }

    /**
     * With a callback, the buffered frame is handed to the fragment. While every component stays
     * valid, the method returns early and leaves the fragment to show it.
     */
    public final void drawWithCallback(final Canvas c, int xOffset, int width, DashboardFragment callback)
    {
        this.callback = callback;

        boolean redrawDeferred = false;
        // An early return needs a callback. Drawing without one always marks the frame for redraw.
        if (callback != null && !needsRedraw) {
            // Is our frame buffer still valid?
            boolean valid = true;
            for (ComponentBase component : model.getComponents()) {
                if (!component.isValid()) {
                    valid = false;
                    break;
                }
            }

            if (valid) {
                // The pool bitmap is valid in our reference and the Android framework
                return;

            }
        } else {
            needsRedraw = true;
        }

        // Get a bitmap from the pool if we don't already have one
        if (poolBitmap == null && !outOfMemory) {
            try {
                poolBitmap = BitmapPool.obtainBitmap(this, this.width, this.height);
                // A freshly obtained bitmap may still hold another page's content, so it is always
                // re-rendered below.
                redrawDeferred = true;
            } catch (OutOfMemoryError oom) {
                // Stop trying to buffer the page and render directly from now on
                DebugLog.getInstance().error("OOM caught attempting to obtain pool cache bitmap");
                outOfMemory = true;
            }
        }

        // Because of the short-circuit, consumeDirty is not called when a bitmap was just
        // obtained.
        if (redrawDeferred || model.consumeDirty()) {
            if (poolBitmap != null) {
                // Redraw the content into the page bitmap
                needsRedraw = true;
                Canvas cache = new Canvas(poolBitmap);
                Log.d(TAG, "rendering page " + index + " to pool bitmap " + poolBitmap.hashCode());
                renderPage(this.width, this.height, cache);
            }
        }

        if (callback != null && poolBitmap != null) {

            // The cache active?
            if (needsRedraw) {
                // Yes
                callback.setBackgroundBitmap(poolBitmap);
                needsRedraw = false;
                // The buffered frame is blitted on this draw and the next one; after that, only
                // the components are drawn onto the canvas.
                drawsRemaining = 2;
            }
            if (drawsRemaining > 0) {
                // Blit the cached page to our output canvas
                c.drawBitmap(poolBitmap, new Rect(xOffset, 0, xOffset + width, this.height), new RectF(xOffset,
                        0, xOffset + width, this.height), bitmapPaint);
                --drawsRemaining;
            }
        } else {
            if (poolBitmap != null) {
                c.drawBitmap(poolBitmap, new Rect(xOffset, 0, xOffset + width, this.height), new RectF(xOffset,
                        0, xOffset + width, this.height), bitmapPaint);
            } else {
                // Render directly to the given canvas
                renderPage(this.width, this.height, c);
            }
        }

        try {
            // Components are drawn on every path that gets here, on top of either the buffered
            // frame or the direct render.
            for (ComponentBase component : model.getComponents()) {
                // Draw the components over the page
                component.draw(c);
            }
        } catch (IllegalStateException e) {
            // The canvas is broken, it is beyond repair - crudely quarantine this error
            if (e.getMessage() != null && (e.getMessage().contains("Underflow in restore")
                    || (e.getCause() != null && e.getCause().getMessage() != null
                    && e.getCause().getMessage().contains("Underflow in restore")))) {
                // Only the canvas "Underflow in restore" error is logged and swallowed, whether it
                // is in the message or in its cause. Any other IllegalStateException is rethrown.
                DebugLog.getInstance().error("Caught a Canvas stack underflow! (java.lang.IllegalStateException: Underflow in restore)");
            } else {
                throw e;
            }
        }
    }

    /**
     * Marshal all content for a page into the provided canvas.
     *
     * @param c the canvas on which to draw
     */
    private void renderPage(int width, int height, final Canvas c)
    {
        // Fill the page with the background
        if ( backgroundRenderer == null ) {
            backgroundRenderer = new BackgroundRenderer(model);
        }
        backgroundRenderer.draw(c, width, height);

        // Draw the content
        model.getEditor().setBounds(new Rect(0, 0, width, height));
        model.getEditor().draw(c);

        if (model != null) {
            for (ComponentBase component : model.getComponents()) {
                // Only selections of non-overlapping components are drawn into the page
                // background.
                if (!component.isOverlapping()) {
                    component.drawSelection(c);
                }
            }
        }
    }

    /**
     * Called by the pool when another page takes this bitmap, and from freeResources. The bitmap
     * itself is not recycled here. Component caches and the background renderer are dropped so the
     * next render rebuilds them.
     */
    public final void releasePoolBitmap() {

        poolBitmap = null;
        Log.d(TAG, "page "+index+" lost its pool bitmap");

        if ( model != null) {
            for (ComponentBase component : model.getComponents()) {
                // Have the components forget any associated bitmap/shader cached data
                component.onResized();
            }
        }
        if (backgroundRenderer != null) {
            backgroundRenderer.recycle();
            backgroundRenderer = null;
        }
    }

    protected final int getIndex() {
        return index;
    }
}
