/*
 * Shows a grid of indicator lamps by painting the design's "pointergroup" once per cell, rows by
 * columns, with an IndicatorRenderer for each StatusColor channel. While drawContent paints,
 * channelIndex advances cell by cell, and the SVG callbacks applyPaint and applyText use it to
 * route each cell's colour and text to its channel. Cells beyond the channel list are left to the
 * design's own paint. The grid shape comes from REPEAT_LAYOUTS, picked in the editor through a
 * spinner, and a value change only marks the content for repaint.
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
import android.widget.Spinner;

import com.dtadroid.pro.R;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.dialogs.ChannelsRefreshListener;
import com.elleren.dashboard.dialogs.RepeatXySpinnerAdapter;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.IndicatorComponentModel;
import com.elleren.dashboard.render.IndicatorRenderer;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.GaugeLookup;
import com.elleren.status.ChannelConfig;
import com.elleren.status.StatusColor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IndicatorComponent extends DashboardComponent {
   private List<IndicatorRenderer> channels;
   /**
    * Channel for the cell being painted; meaningful only during drawContent.
    */
   private int channelIndex;
   Spinner repeatSpinner;
   /**
    * While true, the next spinner selection callback is ignored; set by the constructors and
    * cleared by the listener's first call.
    */
   boolean userChangePending;
   /**
    * Row and column pairs offered by the repeat spinner.
    */
   private static byte[][] REPEAT_LAYOUTS;

   @Override
   public final ChannelConfig getDefinitionFor(EcuConfig ecuConfig) {
      // Defaults to the first indicator of the ECU config.
      return ecuConfig.getAssets().getIndicatorList().get(0);
   }

   public IndicatorComponent() {
      // The model comes from createModel in the superclass; layout 0 is 1 x 1.
      this.userChangePending = true;
      this.setRepeatLayout(0);
   }

   public IndicatorComponent(IndicatorComponentModel componentModel) throws DashboardException {
      // The superclass loads the design, which setDefinitions needs; rows and columns come from
      // the saved model.
      super(componentModel);
      this.userChangePending = true;
      ArrayList definitions = new ArrayList();
      Iterator iterator = componentModel.getSourceVariableNames().iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         definitions.add(GaugeLookup.findIndicator(name));
      }

      this.setDefinitions(definitions);
   }

   public static IndicatorComponent createDefault() {
      // Requires at least four indicators to exist.
      StatusColor first = GaugeLookup.allIndicators().get(0);
      StatusColor second = GaugeLookup.allIndicators().get(1);
      StatusColor third = GaugeLookup.allIndicators().get(2);
      StatusColor fourth = GaugeLookup.allIndicators().get(3);
      ArrayList definitions = new ArrayList();
      definitions.add(first);
      definitions.add(second);
      definitions.add(third);
      definitions.add(fourth);
      IndicatorComponent indicator = new IndicatorComponent();
      // The design must load before setDefinitions registers with it and before setSize reads its
      // size.
      indicator.setResource("indicator_1.svg");
      // Position 3 is the 2 x 2 layout, one cell for each of the four channels.
      indicator.setRepeatLayout(3);
      indicator.setDefinitions(definitions);
      indicator.setPosition(250.0F, 130.0F);
      indicator.setSize(500.0F, 200.0F, true);
      return indicator;
   }

   @Override
   protected final int getCellWidth() {
      // Integer division after truncating the width, e.g. 500.7 across 3 columns gives 166.
      return (int)this.getWidth() / this.model.getColumns();
   }

   @Override
   protected final int getCellHeight() {
      return (int)this.getHeight() / this.model.getRows();
   }

   @Override
   protected final void drawContent(Canvas canvas) {
      // Restarts at channel 0; cells map to channels row by row, so in a 2 x 2 grid the
      // bottom-left cell gets channel 2.
      this.channelIndex = 0;
      canvas.save();

      for(int row = 0; row < this.model.getRows(); ++row) {
         canvas.save();

         for(int column = 0; column < this.model.getColumns(); ++column) {
            this.svgDocument.paintImage(canvas, "pointergroup", this.getCellWidth(), this.getCellHeight(), this, false, 0);
            ++this.channelIndex;
            canvas.translate(this.getCellWidth(), 0.0F);
         }

         // Returns to the row's start, then moves down one cell for the next row.
         canvas.restore();
         canvas.translate(0.0F, this.getCellHeight());
      }

      canvas.restore();
   }

   @Override
   public final boolean applyPaint(String id, int iteration, Path path, Matrix matrix, Paint paint) {
      // Cells without a channel return false.
      return this.channelIndex < this.channels.size() && this.channels.get(this.channelIndex).applyIndicatorColor(id, paint);
   }

   @Override
   public final boolean applyText(String id, int iteration, Matrix matrix, Paint paint, com.trevorpage.tpsvg.SVGText text, float x, float y) {
      return this.channelIndex < this.channels.size() && this.channels.get(this.channelIndex).updateTextLines(id, text);
   }

   @Override
   public final boolean applyPath(String id, Path path, float startAngle, float sweepAngle, RectF bounds) {
      return false;
   }

   @Override
   public final boolean isValid() {
      return true;
   }

   @Override
   public final int getDefinitionCount() {
      return this.model.getRows() * this.model.getColumns();
   }

   @Override
   public final void setDefinitions(List<? extends ChannelConfig> definitions) {
      this.channels = new ArrayList();
      ArrayList names = new ArrayList();
      Iterator iterator = definitions.iterator();

      while(iterator.hasNext()) {
         ChannelConfig definition = (ChannelConfig)iterator.next();
         this.channels.add(new IndicatorRenderer(this, (StatusColor)definition));
         names.add(definition.getVariableName());
      }

      this.svgDocument.obtainSVGPrivateData(this);
      this.invalidateCache();
      this.model.setSourceVariableNames(names);
   }

   @Override
   public final List<ChannelConfig> getDefinitions() {
      ArrayList definitions = new ArrayList();
      Iterator iterator = this.channels.iterator();

      while(iterator.hasNext()) {
         IndicatorRenderer channel = (IndicatorRenderer)iterator.next();
         definitions.add(channel.getDefinition());
      }

      return definitions;
   }

   @Override
   public final ComponentBase copy() {
      // Returns null if the copied model's design cannot be read.
      try {
         return new IndicatorComponent(new IndicatorComponentModel((IndicatorComponentModel)this.model));
      } catch (DashboardException e) {
         return null;
      }
   }

   @Override
   protected final ComponentModelBase createModel() {
      return new IndicatorComponentModel();
   }

   @Override
   public final void bindView(ViewGroup group, Context context, ChannelsRefreshListener refreshListener) {
      group.findViewById(R.id.multiple_row).setVisibility(View.VISIBLE);
      this.repeatSpinner = (Spinner)group.findViewById(R.id.repeat_xy_spinner);
      RepeatXySpinnerAdapter adapter = new RepeatXySpinnerAdapter(this);
      this.repeatSpinner.setAdapter(adapter);
      byte[][] layouts = REPEAT_LAYOUTS;
      int count = layouts.length;
      int index = 0;
      int selection = 0;

      while(true) {
         if(index < count) {
            byte[] layout = layouts[index];
            if(layout[0] != this.model.getRows() || layout[1] != this.model.getColumns()) {
               ++index;
               ++selection;
               continue;
            }
         } else {
            selection = 0;
         }

         this.repeatSpinner.setSelection(selection);
         this.repeatSpinner.setOnItemSelectedListener(new RepeatSpinnerListener(this, refreshListener));
         return;
      }
   }

   @Override
   public final void applyToModel() {
      if(this.repeatSpinner != null) {
         this.setRepeatLayout(this.repeatSpinner.getSelectedItemPosition());
      }

      this.repeatSpinner = null;
   }

   @Override
   public final String getTypeName() {
      return "svg_indicators";
   }

   @Override
   public final void setAttribute(String name, String value) {
      if(this.channels != null) {
         Iterator iterator = this.channels.iterator();

         while(iterator.hasNext()) {
            IndicatorRenderer channel = (IndicatorRenderer)iterator.next();
            channel.applyColorAttribute(name, value);
         }
      }

   }

   @Override
   public final byte[][] getRepeatLayouts() {
      return REPEAT_LAYOUTS;
   }

   @Override
   public final void setRepeatLayout(int position) {
      // The position must be a valid index into REPEAT_LAYOUTS.
      this.model.setRows(REPEAT_LAYOUTS[position][0]);
      this.model.setColumns(REPEAT_LAYOUTS[position][1]);
   }

   @Override
   public final void onValueChanged() {
      this.invalidateCache();
   }

   static {
      // rows and columns for each repeat layout
      REPEAT_LAYOUTS = new byte[][]{{1, 1}, {1, 2}, {2, 1}, {2, 2}, {4, 4}};
   }
}
