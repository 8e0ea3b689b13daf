/*
 * Gauge component that drives one GaugeRenderer per gauge definition. Definitions come from
 * GaugeLookup by the model's stored names, or from setDefinitions, which writes the names back to
 * the model. Before each draw, every renderer that has a data source pulls its current value. The
 * SVG callbacks then pass each element id to a renderer chosen by a "_g" plus digit suffix, and
 * setAttribute routes design attributes the same way, defaulting to the first renderer.
 */
package com.elleren.dashboard.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.GaugeComponentModel;
import com.elleren.dashboard.render.GaugeRenderer;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.GaugeLookup;
import com.elleren.status.AssetEntry;
import com.elleren.status.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link DashboardComponent} peculiar to gauge configurations.
 */
public final class GaugeComponent extends DashboardComponent {
	/**
	 * Reused two-value buffer that TextAttributes.getOffset fills in applyText.
	 */
	private final float[] offset = new float[2];

	/**
	 * Number of gauge definitions used by this {@link GaugeComponent}
	 * instance, as set by the SVG attribute
	 * "numberOfGaugeDefsUsed"{@code =1,2,3...}
	 */
	private int gaugeDefCount = 1;

	/**
	 * Renderers, one per gauge definition.
	 */
	private List<GaugeRenderer> renderers;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elleren.dashboard.component.ComponentBase#getDefinitionFor(com
	 * .elleren.ecu.EcuConfig)
	 */
	@Override
	public ChannelConfig getDefinitionFor(EcuConfig entry) {
		// Always takes the first asset entry of the config, so the config must have at least one.
		return entry.getAssets().getEntries().get(0);
	}

	public GaugeComponent() {
	}

	public GaugeComponent(GaugeComponentModel model) throws DashboardException {
		super(model);
		List<ChannelConfig> definitions = new ArrayList<ChannelConfig>();
		// Names are resolved in order, so a renderer's index matches its "_g" suffix. A single
		// unknown name aborts the whole construction.
		for (String name : model.getSourceVariableNames()) {
			AssetEntry definition = GaugeLookup.findGauge(name);
			if (definition == null) {
				throw new DashboardException("Can't create gauge because provider can't serve definition");
			}
			definitions.add(definition);
		}
		setDefinitions(definitions);
	}

	/**
	 * Builds a sample gauge component.
	 */
	public static GaugeComponent createDefault() {
		AssetEntry gauge1 = GaugeLookup.findGauge("throttleGauge");
		AssetEntry gauge2 = GaugeLookup.findGauge("cltGauge");
		List<AssetEntry> definitions = new ArrayList<AssetEntry>();
		definitions.add(gauge1);
		definitions.add(gauge2);

		GaugeComponent g = new GaugeComponent();
		// Loads the design before any renderers exist; setDefinitions then reloads it with the
		// renderers in place.
		g.setResource("gauge_circular_analogue_4aa.svg");
		g.setDefinitions(definitions);
		g.setPosition(10, 10);
        g.setSize(200, 200, true);

        return g;
	}

	@Override
	public void draw(Canvas canvas) {
		// Update the current set of values held by model
		for (GaugeRenderer renderer : renderers) {
			if (renderer.getDataSource() != null) {
				GaugeRenderer.isSupported();
				renderer.setValue(renderer.getDataSource().getValue());
			}
		}

		// Values are pushed first so the frame drawn shows them.
		super.draw(canvas);
	}

	@Override
	public void setDefinitions(List<? extends ChannelConfig> definitions) {
		// Replaces all renderers. List order follows definition order, and that order is the index
		// that a "_g" suffix selects.
		renderers = new ArrayList<GaugeRenderer>();
		ArrayList<String> sourceVariables = new ArrayList<String>();
		for (ChannelConfig ge : definitions) {
			renderers.add(new GaugeRenderer(this, (AssetEntry) ge));
			sourceVariables.add(ge.getName());
		}
		// Reset before the design is reloaded so a count from an earlier design does not carry
		// over. Only the numberOfGaugeDefsUsed branch of setAttribute changes it.
		gaugeDefCount = 1;
		ComponentReloader.reload(this);
		invalidateCache();
		// Saves the names so the model constructor can look the definitions up again.
		this.model.setSourceVariableNames(sourceVariables);
	}

	@Override
	public List<ChannelConfig> getDefinitions() {
		ArrayList<ChannelConfig> result = new ArrayList<ChannelConfig>();
		for (GaugeRenderer renderer : renderers) {
			// Builds a new list of each renderer's entry, in renderer order.
			result.add(renderer.getComponent());
		}

		return result;
	}

	@Override
	public void setResource(String resource) {

		super.setResource(resource);
		if (svgDocument == null) {
			// The design could not be read, so there is none to reload; the constructor then fails.
			return;
		}
		gaugeDefCount = 1;
		ComponentReloader.reload(this);
		invalidateCache();
	}

	@Override
	public boolean isValid() {
		boolean valid = true;
		// With any renderers, this refreshes only the first renderer's value-changed state and
		// returns false. It returns true only when there are no renderers.
		for (GaugeRenderer renderer : renderers) {
			renderer.refreshValueChanged();
			valid = false;
			break;
		}

		return valid;
	}

	@Override
	public boolean applyPaint(String checkId, int iteration, Path path, Matrix matrix, Paint paint) {
		// findDefinitionIndex gives -1 when there are no renderers or the suffix points past the
		// last one.
		int gindex = findDefinitionIndex(checkId);
		if (gindex >= 0) {
			return renderers.get(gindex).applyAnimationMatrix(checkId, iteration, path, matrix);
		}
		return false;
	}

	@Override
	public boolean applyText(String checkId, int iteration, Matrix matrix, Paint paint, com.trevorpage.tpsvg.SVGText text, float x,
			float y) {
		// Paints the selected text element yellow so it stands out in the editor.
		if (textSelected && selectedTextKey.equals(checkId)) {
            paint.setColor(Color.YELLOW);
		}
        if (model.getTextAttributes() != null && model.getTextAttributes().containsKey(checkId)) {
            // Shifts the element by its stored offset before the renderer updates its text.
            model.getTextAttributes().get(checkId).getOffset(offset);
			matrix.postTranslate(offset[0], offset[1]);
		}
		int gindex = findDefinitionIndex(checkId);

		if (gindex >= 0) {
			return renderers.get(gindex).updateAnimatedText(checkId, iteration, matrix, paint, text, x, y);
		}
		return false;
	}

	@Override
	public boolean applyPath(String pathId, Path path, float startAngle, float sweepAngle, RectF oval) {
		int gindex = findDefinitionIndex(pathId);
		if (gindex >= 0) {
			return renderers.get(gindex).addArcToPath(pathId, path, startAngle, sweepAngle, oval);
		}
		return false;
	}

	/**
	 * Performs generic attributes handling (without knowing which variable is
	 * being changed) and delegates specific attribute handling to each
	 * {@link GaugeRenderer}.
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void setAttribute(String name, String value) {
		float num = 0;
		// A null or empty name is ignored. For other names, the part before the last character is
		// checked for "_g": "needle_g1" goes to renderer 1. Any other name goes first to renderer
		// 0, and is handled here only if there are no renderers or renderer 0 declines it.
		if ((name == null) || name.isEmpty()) {
			;
		} else // empty, blank etc
		if (name.substring(0, name.length() - 1).endsWith("_g")) {
			int gindex = findDefinitionIndex(name);
			if (gindex >= 0) {
				renderers.get(gindex).applyAttribute(name, value);
			}
		} else if (renderers == null || !renderers.get(0).applyAttribute(name, value)) {
			// try the first GaugeRenderer
			try {
				// A value that cannot be parsed counts as 0.
				num = Float.parseFloat(value);
			} catch (NumberFormatException nfe) {
				num = 0;
			}
			if (name.startsWith("numberOfGaugeDefsUsed")) {
				// A count of 0, which includes unparsable values, becomes 1, and other values
				// round: "2.6" gives 3.
				gaugeDefCount = Math.round((num == 0.0f) ? 1 : num);
			} else {
				super.setAttribute(name, value);
			}
		}
	}

	/**
	 * @param name
	 * @return Index of {@link GaugeRenderer} having an ID that matches
	 *         {@code name}; -1 if no {@link GaugeRenderer} found matching
	 *         {@code name}.
	 */
	private int findDefinitionIndex(String name) {
		// Reads a single trailing digit after "_g": "arc_g2" gives 2, while "arc_gx" and names
		// without the suffix give 0. Only indices 0 to 9 can be addressed.
		int gindex = 0;

		if (name.substring(0, name.length() - 1).endsWith("_g")) {
			try {
				gindex = Integer.parseInt(name.substring(name.length() - 1, name.length()));
			} catch (NumberFormatException nfe) {
				gindex = 0;
			}
		}
		if ((renderers == null) || (gindex >= renderers.size()))

		{
			gindex = -1;
		}
		return gindex;
	}

	@Override
	public int getDefinitionCount() {
		// Reports the count declared by the design, not the number of renderers.
		return gaugeDefCount;
	}

	@Override
	public ComponentBase copy() {
		GaugeComponent g = null;
		try {
			// Returns null if any definition in the copied model cannot be looked up.
			g = new GaugeComponent(new GaugeComponentModel((GaugeComponentModel) model));
		} catch (DashboardException de) {
		}
		return g;
	}

	/* (non-Javadoc)
	 * @see com.elleren.dashboard.component.DashboardComponent#createModel()
	 */
	@Override
	protected ComponentModelBase createModel() {
		return new GaugeComponentModel();
	}

	/* (non-Javadoc)
	 * @see com.elleren.dashboard.component.DashboardComponent#getTypeName()
	 */
	@Override
	public String getTypeName() {
		return "svg_gauges";
	}
}
