/*
 * Model for an indicator with no fields of its own; getComponent ignores typeId and wraps this
 * model in a new IndicatorComponent, and copies go wholly through the base class.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.IndicatorComponent;

public class IndicatorComponentModel extends ComponentModelBase {
	
	public IndicatorComponentModel() {
		super();
	}

	public IndicatorComponentModel(IndicatorComponentModel indicatorComponentModel) {
		super(indicatorComponentModel);
	}

	@Override
	public ComponentBase getComponent(int typeId) throws DashboardException {
		return new IndicatorComponent(this);
	}

}
