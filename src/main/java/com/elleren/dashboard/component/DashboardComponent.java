/*
 * Draws a dashboard component from an SVG design in two layers, the face ("facegroup") and the
 * moving content ("pointergroup"), and caches each layer in an offscreen bitmap sized to the
 * component. Changes to size, rotation, overlap or design mark the layers dirty and set
 * needsRebuild. The next draw or drawSelection then reallocates the bitmaps, repaints only the
 * dirty layers and copies them out at the text origin. Subclasses supply the model, the asset
 * folder through getTypeName, and cell sizes or drawContent when they paint the design several
 * times. getScaleX and getScaleY read the document's size, so setResource must have loaded a
 * design before size or scale are used.
 */
package com.elleren.dashboard.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.ComponentModelBase.AspectRatioConstraint;
import com.elleren.dashboard.persistence.ComponentModelBase.RendererType;
import com.elleren.channel.Observer;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class DashboardComponent extends ComponentBase implements Observer, com.trevorpage.tpsvg.ITpsvgController {
   private static final String TAG = DashboardComponent.class.getName();
   /**
    * Design renderer obtained from SVGRendererCache by setResource; null until a design loads.
    */
   protected transient com.trevorpage.tpsvg.SVGParserRenderer svgDocument;
   /**
    * Smaller of the two axis scale factors, so the design fits both ways; HistogramComponent
    * multiplies its insets by it.
    */
   protected float scale;
   /**
    * Defaults to 135 until a design loads, then half the document width; centerY likewise uses
    * half the height.
    */
   private float centerX;
   private float centerY;
   /**
    * Pre-rendered face layer; only allocated while the component is overlapping.
    */
   private transient Bitmap cacheBitmap;
   /**
    * Holds the rendered content ("pointergroup") layer and is always allocated by rebuildBitmaps.
    */
   private transient Bitmap backgroundBitmap;
   private transient Canvas cacheCanvas;
   private transient Canvas backgroundCanvas;
   private Paint bitmapPaint;
   /**
    * Set when the bitmaps must be reallocated before the next paint; volatile so flags set on
    * other threads are seen by draw.
    */
   private transient volatile boolean needsRebuild;
   /**
    * True when the face layer must be repainted into cacheBitmap.
    */
   private transient volatile boolean cacheDirty;
   /**
    * True when the content layer must be repainted; while it stays true, draw paints content
    * straight onto the target canvas instead of copying the bitmap.
    */
   private transient volatile boolean contentDirty;
   /**
    * When true, invalid components repaint their content bitmap every frame; when false, only
    * valid components use the bitmap.
    */
   private static boolean drawCache = true;
   /**
    * Adds debug labels and a green outline of the text bounds.
    */
   private static boolean debugOverlay = false;
   private final Paint borderPaint;

   /**
    * Builds a new component whose model comes from createModel and names a default design, but
    * loads no design; callers must call setResource before size or scale are used, as
    * createDefault does.
    */
   public DashboardComponent() {
      this.centerX = 135.0F;
      this.centerY = 135.0F;
      this.invalidateCache();
      this.needsRebuild = true;
      this.borderPaint = new Paint();
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint.setStrokeWidth(2.0F);
      this.borderPaint.setColor(Color.GREEN);
      // createModel runs inside the superclass constructor, before any subclass field
      // initialisers, so overrides must not rely on subclass fields.
      this.model = this.createModel();
      this.model.setAspectRatioConstraint(AspectRatioConstraint.PRESERVE);// maintain aspect ratio of image when resized
      this.model.setRendererType(RendererType.SVG);
      this.model.setDesignResourceURI("gauge_circular_analogue_3.svg");
   }

   /**
    * Builds from a saved model: loads the model's design, then derives text bounds and scale,
    * which both need the loaded document.
    */
   public DashboardComponent(ComponentModelBase componentModel) throws DashboardException {
      super(componentModel);
      this.centerX = 135.0F;
      this.centerY = 135.0F;
      this.setResource(componentModel.getDesignResourceURI());
      if(this.svgDocument == null) {
         // A design that cannot be read fails the component, and so the dashboard load.
         throw new DashboardException(new FileNotFoundException(componentModel.getDesignResourceURI()));
      }
      this.invalidateCache();
      this.needsRebuild = true;
      this.borderPaint = new Paint();
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint.setStrokeWidth(2.0F);
      this.borderPaint.setColor(Color.GREEN);
      this.model.setRendererType(RendererType.SVG);
      this.updateTextBounds();
      this.scale = Math.min(this.getScaleX(), this.getScaleY());
   }

   @Override
   protected final float getScaleX() {
      // Ratio of model width to the design's extent along it; for any rotation other than 0 or 180
      // the width lies along the document height. Example: width 300, design 150 x 100, rotation
      // 90 gives 300 / 100 = 3.
      return model.getRotation() != 0 && model.getRotation() != 180 ? model.getWidth() / svgDocument.getDocumentHeight() : model.getWidth() / svgDocument.getDocumentWidth();
   }

   @Override
   protected final float getScaleY() {
      return model.getRotation() != 0 && model.getRotation() != 180 ? model.getHeight() / svgDocument.getDocumentWidth() : model.getHeight() / svgDocument.getDocumentHeight();
   }

   @Override
   public void setAttribute(String name, String value) {
      try {
         Float.parseFloat(value);
      } catch (NumberFormatException e) {
      }

      // Maps the constrainAspect value names onto constraints; unknown values and other attribute
      // names leave the model unchanged.
      if(name.equals("constrainAspect")) {
         if(value.equals("none")) {
            model.setAspectRatioConstraint(AspectRatioConstraint.NONE);
         } else if(value.equals("square")) {
            model.setAspectRatioConstraint(AspectRatioConstraint.SQUARE);
         } else if(value.equals("preserve")) {
            model.setAspectRatioConstraint(AspectRatioConstraint.PRESERVE);
         } else if(value.equals("horizontalRect")) {
            model.setAspectRatioConstraint(AspectRatioConstraint.HORIZONTAL_RECT);
         } else if(value.equals("verticalRect")) {
            model.setAspectRatioConstraint(AspectRatioConstraint.VERTICAL_RECT);
         }
      }

   }

   @Override
   public final void setOverlapping(boolean overlapping) {
      // Overlap decides whether a separate face bitmap exists, so the bitmaps must be rebuilt.
      super.setOverlapping(overlapping);
      this.invalidateCache();
      this.needsRebuild = true;
   }

   /**
    * Reallocates ARGB bitmaps at the actual size rounded up, recycling the old ones and pointing
    * the existing canvases at the new bitmaps. Bitmap.createBitmap rejects zero sizes, so the
    * actual size must be positive.
    */
   private void rebuildBitmaps() {
      // Rounded up so the bitmap covers fractional sizes, e.g. 120.2 becomes 121.
      int width = (int)Math.ceil(this.getActualWidth());
      int height = (int)Math.ceil(this.getActualHeight());
      if(this.cacheBitmap != null) {
         this.cacheBitmap.recycle();
         this.cacheBitmap = null;
      }

      if(this.isOverlapping()) {
         this.cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }

      // Without a face bitmap, cacheCanvas is cleared so no canvas points at a recycled bitmap.
      if(this.cacheCanvas == null && this.cacheBitmap != null) {
         this.cacheCanvas = new Canvas(this.cacheBitmap);
      } else if(this.cacheBitmap != null) {
         this.cacheCanvas.setBitmap(this.cacheBitmap);
      } else {
         this.cacheCanvas = null;
      }

      if(this.backgroundBitmap != null) {
         this.backgroundBitmap.recycle();
      }

      this.backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      if(this.backgroundCanvas == null) {
         this.backgroundCanvas = new Canvas(this.backgroundBitmap);
      } else {
         this.backgroundCanvas.setBitmap(this.backgroundBitmap);
      }

   }

   @Override
   public synchronized void draw(Canvas canvas) {
      // Bitmaps are rebuilt first so the repaints below target bitmaps of the current size.
      if(this.needsRebuild) {
         this.needsRebuild = false;
         this.rebuildBitmaps();
      }

      // The face is cached only when overlapping; otherwise drawSelection paints the face.
      if(this.cacheDirty && this.isOverlapping()) {
         this.drawFace(this.cacheCanvas);
         this.cacheDirty = false;
      }

      // With drawCache on, content is repainted into the bitmap whenever the component reports
      // invalid or dirty. With it off, only valid components refresh the bitmap, and invalid ones
      // set contentDirty so content is painted directly below.
      if(drawCache) {
         if(!this.isValid() || this.contentDirty) {
            this.backgroundBitmap.eraseColor(Color.TRANSPARENT);
            this.drawContent(this.backgroundCanvas);
            this.contentDirty = false;
         }
      } else if(this.isValid()) {
         if(this.contentDirty) {
            this.backgroundBitmap.eraseColor(Color.TRANSPARENT);
            this.drawContent(this.backgroundCanvas);
            this.contentDirty = false;
         }
      } else {
         this.contentDirty = true;
      }

      canvas.save();
      // Moves to the text origin so bitmaps drawn at 0,0 land on the text bounds; drawContent and
      // drawFace shift back to the component position.
      canvas.translate(this.getTextX(), this.getTextY());

      if(this.isOverlapping()) {
         canvas.drawBitmap(this.cacheBitmap, 0.0F, 0.0F, this.bitmapPaint);
         if(debugOverlay) {
            canvas.drawText("background via cache", 10.0F, 10.0F, this.borderPaint);
         }
      }

      // A clean content bitmap is copied; otherwise the content is painted straight onto the
      // target canvas.
      if(!this.contentDirty) {
         canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.bitmapPaint);
      } else {
         this.drawContent(canvas);
      }

      canvas.restore();
      // Drawn after restore, so the outline uses dashboard coordinates.
      if(debugOverlay) {
         canvas.drawRect(this.getTextX(), this.getTextY(), this.getTextRight(), this.getTextBottom(), this.borderPaint);
      }

   }

   /**
    * Paints only the "pointergroup" group at cell size and model rotation, with this component as
    * the controller that receives applyPaint, applyText and applyPath calls.
    */
   protected void drawContent(Canvas canvas) {
      canvas.save();
      // The canvas arrives translated to the text origin, so it is shifted by position minus text
      // origin to place the design.
      canvas.translate(this.getX() - this.getTextX(), this.getY() - this.getTextY());
      this.svgDocument.paintImage(canvas, "pointergroup", this.getCellWidth(), this.getCellHeight(), this, false, this.model.getRotation());
      canvas.restore();
   }

   /**
    * Same placement as drawContent, but paints the "facegroup" group.
    */
   private void drawFace(Canvas canvas) {
      canvas.save();
      canvas.translate(this.getX() - this.getTextX(), this.getY() - this.getTextY());
      this.svgDocument.paintImage(canvas, "facegroup", this.getCellWidth(), this.getCellHeight(), this, false, this.model.getRotation());
      canvas.restore();
   }

   @Override
   public final void drawSelection(Canvas canvas) {
      if(this.needsRebuild) {
         this.needsRebuild = false;
         this.rebuildBitmaps();
      }

      canvas.save();
      canvas.translate(this.getTextX(), this.getTextY());
      // onResized may have freed the cache, so the cache is checked before use.
      if(this.cacheBitmap != null && !this.cacheBitmap.isRecycled()) {
         canvas.drawBitmap(this.cacheBitmap, 0.0F, 0.0F, this.bitmapPaint);
      } else {
         this.drawFace(canvas);
      }

      if(debugOverlay) {
         canvas.drawText("background direct to dash background", 10.0F, 10.0F, this.borderPaint);
      }

      canvas.restore();
   }

   @Override
   public synchronized void setSize(float width, float height, boolean committed) {
      float swap;
      // work in the design's own orientation, then rotate back
      if(this.model.getRotation() == 90 || this.model.getRotation() == 270) {
         swap = width;
         width = height;
         height = swap;
      }

      switch(this.model.getAspectRatioConstraint()) {
      case SQUARE:
         swap = Math.min(width, height);
         width = swap;
         height = swap;
         break;
      // Width is kept and height follows the design's ratio, e.g. design 200 x 100 with width 500
      // gives height 250.
      case PRESERVE:
         height = width / ((float)this.svgDocument.getDocumentWidth() / this.svgDocument.getDocumentHeight());
         break;
      // Height shrinks only when the design is wider than the box. Design 2:1 in a 300 x 200 box
      // (1.5) gives height 150, while a 400 x 100 box (4) is unchanged.
      case HORIZONTAL_RECT:
         if((float)this.svgDocument.getDocumentWidth() / this.svgDocument.getDocumentHeight() > width / height) {
            height = width / ((float)this.svgDocument.getDocumentWidth() / this.svgDocument.getDocumentHeight());
         }
         break;
      // NONE and VERTICAL_RECT keep the requested size.
      default:
         break;
      }

      if(this.model.getRotation() == 90 || this.model.getRotation() == 270) {
         swap = width;
         width = height;
         height = swap;
      }

      super.setSize(width, height, committed);
      // Scale is recomputed after the base class has applied the size, and needs a loaded design.
      this.scale = Math.min(this.getScaleX(), this.getScaleY());
      this.invalidateCache();
      this.needsRebuild = true;
   }

   /**
    * Loads a design from the assets folder named by getTypeName and resizes the component to match
    * it.
    */
   public synchronized void setResource(String resourceName) {
      // When the design name changes, the model's text attributes are cleared.
      if(this.model.getDesignResourceURI() != null && !this.model.getDesignResourceURI().equals(resourceName)) {
         this.model.getTextAttributes().clear();
      }

      this.model.setDesignResourceURI(resourceName);

      try {
         // The asset path is "<typeName>/<name>", e.g. "svg_histograms/histogram_1.svg".
         this.svgDocument = com.trevorpage.tpsvg.SVGRendererCache.getInstance().getRenderer(ElleRenApplication.getInstance().getAssets().open(this.getTypeName() + "/" + this.model.getDesignResourceURI()), this.model.getDesignResourceURI(), ElleRenApplication.getInstance());
      } catch (FileNotFoundException e) {
         // On failure, svgDocument keeps its previous value: none for a component being built
         // from its model, whose constructor then fails.
         e.printStackTrace();
         return;
      } catch (IOException e) {
         e.printStackTrace();
         return;
      }

      // Registers this component with the loaded design.
      this.svgDocument.obtainSVGPrivateData(this);
      this.centerX = this.svgDocument.getDocumentWidth() / 2;
      this.centerY = this.svgDocument.getDocumentHeight() / 2;
      this.invalidateCache();
      this.needsRebuild = true;
      // Reapplies the current size so the new design's ratio and scale take effect; skipped while
      // either dimension is zero.
      if(this.getWidth() > 0.0F && this.getHeight() > 0.0F) {
         this.setSize(this.getWidth(), this.getHeight(), true);
      }

   }

   public final String getResourceName() {
      return this.model.getDesignResourceURI();
   }

   /**
    * Marks both layers for repaint without reallocating bitmaps.
    */
   protected final synchronized void invalidateCache() {
      this.cacheDirty = true;
      this.contentDirty = true;
   }

   @Override
   public void onValueChanged() {
   }

   public final float getCenterY() {
      return this.centerY;
   }

   public final float getCenterX() {
      return this.centerX;
   }

   /**
    * The whole component rounded to whole pixels; subclasses that repeat the design divide it into
    * cells.
    */
   protected int getCellWidth() {
      return Math.round(this.getWidth());
   }

   protected int getCellHeight() {
      return Math.round(this.getHeight());
   }

   protected abstract ComponentModelBase createModel();

   /**
    * Names the asset folder that setResource reads designs from.
    */
   public abstract String getTypeName();

   @Override
   public final void setTextPosition(float x, float y) {
      float scaledX = x / this.getScaleX();
      float scaledY = y / this.getScaleY();
      Matrix matrix = new Matrix();
      matrix.postRotate(-this.model.getRotation());
      float[] point = new float[]{scaledX, scaledY};
      matrix.mapPoints(point);
      super.setTextPosition(point[0], point[1]);
   }

   @Override
   protected final void updateTextBounds() {
      // New text bounds change the bitmap size, so the caches are invalidated and rebuilt.
      super.updateTextBounds();
      this.invalidateCache();
      this.needsRebuild = true;
   }

   @Override
   public final void rotate() {
      // Caches are invalidated and text bounds recomputed after the base class rotates.
      super.rotate();
      this.invalidateCache();
      this.updateTextBounds();
      this.needsRebuild = true;
   }

   @Override
   public final synchronized void onResized() {
      Log.d(TAG, "freeing cache resources");
      if(this.cacheBitmap != null) {
         this.cacheBitmap.recycle();
         this.cacheBitmap = null;
      }

      if(this.backgroundBitmap != null) {
         this.backgroundBitmap.recycle();
         this.backgroundBitmap = null;
      }

      this.backgroundCanvas = null;
      this.cacheCanvas = null;
      this.invalidateCache();
      this.needsRebuild = true;
   }
}
