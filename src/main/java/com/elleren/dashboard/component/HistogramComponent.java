/*
 * Plots one channel as a scrolling trace inside an SVG frame, with grid lines and ticks drawn over
 * it. The base class paints the design, and draw then offsets the canvas into the inset plot area
 * and draws a ScrollingTrace plus the grid. updateLayout derives the plot size from the model size
 * minus the scaled insets, replaces the trace and calls computeScale for the grid step. It runs
 * from setDefinitions, from setSize once a trace exists, and from refresh. A colour picked in the
 * editor sits in trendLineColour until applyToModel writes it to the model and the trace.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.dialogs.ChannelsRefreshListener;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.HistogramComponentModel;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.GaugeLookup;
import com.elleren.status.AssetEntry;
import com.elleren.status.ChannelConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistogramComponent extends DashboardComponent {
   private static final String TAG = HistogramComponent.class.getName();
   /**
    * Candidate grid steps in ascending 1-2-5 order.
    */
   private static final float[] STEP_VALUES;
   /**
    * Minimum pixel gap between grid lines, read from a dimension resource when the class loads.
    */
   private static final float MIN_SPACING;
   private AssetEntry variable;
   private ScrollingTrace renderer;
   /**
    * The four insets are in design units, set through attributes and multiplied by scale to get
    * pixels.
    */
   private int insetLeft;
   private int insetRight;
   private int insetTop;
   private int insetBottom;
   Paint gridPaint;
   /**
    * First grid value: the channel minimum rounded up to a multiple of gridStep.
    */
   float gridStart;
   private float gridStep;
   private float tickStep;
   /**
    * Absolute span between channel maximum and minimum.
    */
   float valueRange;
   float plotWidth;
   float plotHeight;
   /**
    * Trend colour chosen in the editor but not yet applied; starts at the same value createDefault
    * writes to the model.
    */
   int trendLineColour = -10766113;
   /**
    * True after an uncommitted setSize, so draw skips the trace and grid.
    */
   private volatile boolean suspended;
   private final DecimalFormat formatter;

   /**
    * Builds an empty histogram with no design and no channel; createDefault supplies both.
    */
   public HistogramComponent() {
      this.suspended = false;
      this.formatter = new DecimalFormat();
      this.formatter.setMaximumFractionDigits(1);
      this.formatter.setMaximumFractionDigits(1);
   }

   /**
    * The superclass loads the design first, which setDefinitions needs; each saved name is looked
    * up, but setDefinitions keeps only the first.
    */
   public HistogramComponent(HistogramComponentModel componentModel) throws DashboardException {
      super(componentModel);
      ArrayList definitions = new ArrayList();
      Iterator iterator = componentModel.getSourceVariableNames().iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         definitions.add(GaugeLookup.findGauge(name));
      }

      // Created after the superclass constructor and before setDefinitions, which configures it.
      // If setResource reaches setSize during that constructor, renderer is still null, so no
      // layout runs before variable is set.
      this.formatter = new DecimalFormat();
      this.setDefinitions(definitions);
      this.suspended = false;
   }

   /**
    * The order matters: the design must load before setDefinitions registers with it and lays out,
    * and before setSize reads its dimensions.
    */
   public static HistogramComponent createDefault() {
      AssetEntry gauge = GaugeLookup.findGauge("throttleGauge");
      ArrayList definitions = new ArrayList();
      definitions.add(gauge);
      HistogramComponent histogram = new HistogramComponent();
      histogram.setResource("histogram_1.svg");
      histogram.setDefinitions(definitions);
      histogram.setPosition(250.0F, 250.0F);
      histogram.setSize(500.0F, 200.0F, true);
      ((HistogramComponentModel)histogram.getModel()).setTrendLineColour(-10766113);
      return histogram;
   }

   @Override
   public final void draw(Canvas canvas) {
      super.draw(canvas);
      canvas.save();
      // The plot area starts at the scaled insets, truncated, e.g. insetLeft 10 at scale 1.5 gives
      // 15 pixels.
      canvas.translate(this.getTextX() + (int)(this.insetLeft * this.scale), this.getTextY() + (int)(this.insetTop * this.scale));
      if(!this.suspended) {
         if(this.renderer != null) {
            // Holds the same lock as setSize and refresh, so the trace and grid fields are not
            // replaced mid-paint.
            synchronized(this) {
               this.renderer.draw(canvas);

               // One line per grid value up to the maximum, at y equal to the value's offset from
               // the minimum times plotHeight / valueRange. Example: min 0, max 100, height 200,
               // value 50 gives y 100.
               for(float value = this.gridStart; value <= this.variable.getMax().getValue(); value += this.gridStep) {
                  float offset = value - this.variable.getMin().getValue();
                  float startY = this.plotHeight / this.valueRange * offset;
                  float endX = this.plotWidth;
                  float endOffset = value - this.variable.getMin().getValue();
                  canvas.drawLine(0.0F, startY, endX, this.plotHeight / this.valueRange * endOffset, this.gridPaint);
               }

               // Vertical ticks every tickStep times pixels per unit, e.g. step 20, height 200,
               // range 100 gives a tick every 40 pixels.
               for(float lineX = 0.0F; lineX < this.plotWidth; lineX += this.tickStep * (this.plotHeight / this.valueRange)) {
                  canvas.drawLine(lineX, 0.0F, lineX, this.plotHeight, this.gridPaint);
               }
            }
         }

      }
      canvas.restore();
   }

   @Override
   public final void setSize(float width, float height, boolean committed) {
      super.setSize(width, height, committed);
      this.suspended = !committed;
      if(this.renderer != null) {
         synchronized(this) {
            this.updateLayout();
         }
      }

   }

   @Override
   public final void refresh() {
      synchronized(this) {
         this.updateLayout();
      }
   }

   private void updateLayout() {
      // A zero width or height forces a 100 x 100 model size.
      if(this.model.getWidth() == 0.0F || this.model.getHeight() == 0.0F) {
         this.model.setWidth(100.0F);
         this.model.setHeight(100.0F);
      }

      // Example: width 500, insets 10 + 10, scale 2 gives a plot width of 460.
      this.plotWidth = this.model.getWidth() - (this.insetRight + this.insetLeft) * this.scale;
      this.plotHeight = this.model.getHeight() - (this.insetTop + this.insetBottom) * this.scale;
      // A new ScrollingTrace object replaces the previous one at the new plot size.
      this.renderer = new ScrollingTrace(Math.round(this.plotWidth), Math.round(this.plotHeight), this.variable, ((HistogramComponentModel)this.model).getTrendLineColour());
      this.gridPaint = new Paint();
      this.gridPaint.setStyle(Paint.Style.STROKE);
      this.gridPaint.setColor(822083583);
      // Zero when the channel's minimum equals its maximum.
      this.valueRange = Math.max(this.variable.getMax().getValue() - this.variable.getMin().getValue(), this.variable.getMin().getValue() - this.variable.getMax().getValue());
      this.computeScale();
   }

   @Override
   public final void setAttribute(String name, String value) {
      float number;
      try {
         number = Float.parseFloat(value);
      } catch (NumberFormatException e) {
         number = 0.0F;
      }

      if(name.equals("histogramInsetTop")) {
         this.insetTop = (int)number;
      } else if(name.equals("histogramInsetRight")) {
         this.insetRight = (int)number;
      } else if(name.equals("histogramInsetBottom")) {
         this.insetBottom = (int)number;
      } else if(name.equals("histogramInsetLeft")) {
         this.insetLeft = (int)number;
      } else {
         super.setAttribute(name, value);
      }
   }

   @Override
   public final boolean applyPaint(String id, int iteration, Path path, Matrix matrix, Paint paint) {
      return false;
   }

   @Override
   public final boolean applyText(String id, int iteration, Matrix matrix, Paint paint, com.trevorpage.tpsvg.SVGText text, float x, float y) {
      text.string.setLength(0);
      if(id.equals("_animfunctext")) {
         text.string.append(this.variable.getTitle());
      }

      if(id.equals("_animfunctextline1")) {
         text.string.append(this.variable.getTitle());
      } else if(!id.equals("_animuppervalue") && !id.equals("_animlowervalue") && id.equals("_animvaluetext")) {
         // Needs a trace; formatted with the channel's decimal places, e.g. 1 place turns 12.345
         // into "12.3".
         text.string.append(this.formatter.format(this.renderer.getCurrentValue()));
      }

      return false;
   }

   @Override
   public final boolean applyPath(String id, Path path, float startAngle, float sweepAngle, RectF bounds) {
      return false;
   }

   @Override
   public final boolean isValid() {
      return false;
   }

   @Override
   public final List<ChannelConfig> getDefinitions() {
      ArrayList definitions = new ArrayList();
      definitions.add(this.variable);
      return definitions;
   }

   @Override
   public final int getDefinitionCount() {
      return 1;
   }

   @Override
   public final void setDefinitions(List<? extends ChannelConfig> definitions) {
      this.variable = (AssetEntry)definitions.get(0);
      // Equal minimum and maximum digits fix the places, e.g. 2 shows 3.5 as "3.50".
      this.formatter.setMaximumFractionDigits(this.variable.getDecimalPlaces());
      this.formatter.setMinimumFractionDigits(this.variable.getDecimalPlaces());
      this.svgDocument.obtainSVGPrivateData(this);
      ArrayList names = new ArrayList();
      names.add(this.variable.getVariableName());
      this.model.setSourceVariableNames(names);
      this.updateLayout();
   }

   @Override
   public final ChannelConfig getDefinitionFor(EcuConfig ecuConfig) {
      return ecuConfig.getAssets().getEntries().get(0);
   }

   // picks the smallest grid step whose line spacing is not below the minimum
   private void computeScale() {
      float range = Math.max(this.variable.getMax().getValue() - this.variable.getMin().getValue(), this.variable.getMin().getValue() - this.variable.getMax().getValue());
      // Falls back to the largest step when no step clears the spacing.
      this.gridStep = STEP_VALUES[STEP_VALUES.length - 1];
      float height = this.getHeight() - (this.insetTop + this.insetBottom) * this.scale;

      for(float step : STEP_VALUES) {
         // Takes the first step strictly above MIN_SPACING / height x range. Example: spacing 40,
         // height 200, range 100 gives a threshold of 20, so the step is 50.
         if(step > MIN_SPACING / height * range) {
            this.gridStep = step;
            break;
         }
      }

      // Example: min -15 with step 10 gives ceil(-1.5) x 10 = -10.
      this.gridStart = (float)(Math.ceil(this.variable.getMin().getValue() / this.gridStep) * this.gridStep);
      this.tickStep = this.gridStep;
   }

   static {
      STEP_VALUES = new float[]{0.1F, 0.2F, 0.5F, 1.0F, 2.0F, 5.0F, 10.0F, 20.0F, 50.0F, 100.0F, 200.0F, 500.0F, 1000.0F, 2000.0F, 5000.0F, 10000.0F, 20000.0F};
      MIN_SPACING = ElleRenApplication.getInstance().getResources().getDimension(R.dimen.histogram_horizontal_line_spacing_minimum);
   }

   @Override
   public final ComponentBase copy() {
      // Returns null if the copied model's design cannot be read.
      try {
         // Builds from a copy of the model, reloading the design by name.
         return new HistogramComponent(new HistogramComponentModel((HistogramComponentModel)this.model));
      } catch (DashboardException e) {
         return null;
      }
   }

   @Override
   protected final ComponentModelBase createModel() {
      return new HistogramComponentModel();
   }

   @Override
   public final void bindView(ViewGroup group, Context context, ChannelsRefreshListener refreshListener) {
      group.findViewById(R.id.histogram_trend_color_row).setVisibility(View.VISIBLE);
      View colourView = group.findViewById(R.id.histogram_trend_color);
      colourView.setBackgroundColor(((HistogramComponentModel)this.model).getTrendLineColour());
      colourView.setOnClickListener(new TrendColorClickListener(this, context, colourView));
      this.trendLineColour = ((HistogramComponentModel)this.model).getTrendLineColour();
   }

   @Override
   public final void applyToModel() {
      ((HistogramComponentModel)this.model).setTrendLineColour(this.trendLineColour);
      this.renderer.setColour(this.trendLineColour);
   }

   @Override
   public final String getTypeName() {
      return "svg_histograms";
   }
}
