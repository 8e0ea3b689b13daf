/*
 * Model for a gauge with no fields of its own; getComponent ignores typeId and builds a
 * GaugeComponent from this model, and copying goes wholly through the base copy constructor.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.component.GaugeComponent;
import com.elleren.dashboard.DashboardException;

public class GaugeComponentModel extends ComponentModelBase {

	public GaugeComponentModel() {
		super();
	}
	
	public GaugeComponentModel(GaugeComponentModel gaugeComponentModel) {
		super(gaugeComponentModel);
	}

	@Override
	public ComponentBase getComponent(int typeId) throws DashboardException {
		return new GaugeComponent(this);
	}

}
