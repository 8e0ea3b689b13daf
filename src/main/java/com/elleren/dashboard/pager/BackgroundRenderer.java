/*
 * Paints a page background onto a canvas: a repeating tile pattern or a solid colour, chosen by
 * the page model, then a tiled noise layer over the whole area. Tile images are read from PNG
 * files in the "cache" directory. When a file can't be decoded, the SVG asset of the same name is
 * rendered into a bitmap and written back as a PNG, so later draws read the file instead. The
 * noise bitmap lives as long as the renderer and is freed by recycle.
 */
package com.elleren.dashboard.pager;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.file_io.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundRenderer {

    private final com.elleren.dashboard.controller.DashboardPage model;
    private BitmapDrawable noiseDrawable;
    private static final String TAG = BackgroundRenderer.class.getName();

    public BackgroundRenderer(com.elleren.dashboard.controller.DashboardPage pageModel)
    {
        model = pageModel;

        // The noise bitmap is decoded once per renderer and is freed by recycle.
        Bitmap noise = BitmapFactory.decodeResource(ElleRenApplication.getInstance().getResources(), R.drawable.noise_1);
        noiseDrawable = new BitmapDrawable(ElleRenApplication.getInstance().getResources(), noise);
        noiseDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    private static Drawable loadTile(String fileName) {

        Bitmap bitmap;
        // The same name serves as cache key and asset name: "dots" is read from cache/dots.png and
        // otherwise rendered from svg_tiles/dots.
        File cacheFile = new File( FileManager.INSTANCE.getOrCreateDir("cache"), fileName + ".png");

        bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        if ( bitmap == null)
        { // The cache file was not found, render the SVG file

            AssetManager assetManager = ElleRenApplication.getInstance().getAssets();
            com.trevorpage.tpsvg.SVGParserRenderer svg = null;
            try {

                svg = new com.trevorpage.tpsvg.SVGParserRenderer(ElleRenApplication.getInstance(), assetManager.open("svg_tiles/" + fileName));
                bitmap = Bitmap.createBitmap(svg.getDocumentWidth(), svg.getDocumentHeight(), Bitmap.Config.ARGB_8888);

            } catch (IOException e) {
                Log.e(TAG, "Failed to load SVG tile " + fileName);
                // If the asset can't be opened, a 128x128 bitmap filled dark grey stands in. It is
                // not cached, so the asset is tried again on the next draw.
                bitmap =  Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            }

            Canvas c = new Canvas(bitmap);
            c.save();
            c.translate(0, 0);
            if ( svg != null) {
                svg.paintImage(c, null, 0, 0, 0, null, true);
            } else {
                c.drawARGB(255, 20, 20, 20);
            }
            c.restore();

            if ( svg != null) {
                // Save the bitmap to the file cache
                cacheFile = new File(FileManager.INSTANCE.getOrCreateDir("cache"), fileName + ".png");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFile);
                    // PNG is lossless, so the quality value has no effect. A failed write is only
                    // printed, and the rendered bitmap is still returned.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Resources res = ElleRenApplication.getInstance().getResources();

        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return drawable;
    }

    public final void draw(Canvas c, int width, int height)
    {

        if ( model.getBackgroundType() == BackgroundType.TILE_PATTERN ) {

            // The tile is loaded on every draw, so each tile-pattern draw decodes the cached PNG
            // again, or renders the SVG if no PNG exists yet.
            Drawable tile = loadTile(model.getBackgroundResource());

            // Bounds span the whole page, so REPEAT tiling fills it starting from the origin.
            tile.setBounds(0, 0, width, height);
            tile.draw(c);

        } else if ( model.getBackgroundType() == BackgroundType.COLOUR) {

            Paint paint = new Paint();
            paint.setColor(model.getBackgroundColour());
            c.drawRect(new Rect(0, 0, width, height), paint);
        }

        // Noise is drawn last, over either background. For any other background type, only noise
        // is drawn over whatever the canvas already holds.
        noiseDrawable.setBounds(0, 0, width, height);
        noiseDrawable.draw(c);
    }

    public final void recycle() {

        // Only the noise bitmap is freed here, because tile drawables are rebuilt on each draw.
        noiseDrawable.getBitmap().recycle();
    }
}
