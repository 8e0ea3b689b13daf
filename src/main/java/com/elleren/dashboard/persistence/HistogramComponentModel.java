/*
 * Model for a histogram that adds one trend line colour to the base fields. The copy constructor
 * carries that colour over after the base copy, and getComponent ignores typeId and builds a
 * HistogramComponent from this model.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.HistogramComponent;

public class HistogramComponentModel extends ComponentModelBase {

	private int trendLineColour;
		
	public HistogramComponentModel() {
		super();
	}
	
	public HistogramComponentModel(HistogramComponentModel histogramComponentModel) {
		super(histogramComponentModel);
		this.trendLineColour = histogramComponentModel.trendLineColour;
	}

	@Override
	public ComponentBase getComponent(int typeId) throws DashboardException {
		return new HistogramComponent(this);
	}
	
	public int getTrendLineColour() {
		return trendLineColour;
	}

	public void setTrendLineColour(int trendLineColour) {
		this.trendLineColour = trendLineColour;
	}

}
