/*
 * Holds the saved settings of a dashboard button, which are a colour, a file path and the
 * DashboardAction it runs, on top of the position, size and design kept in ComponentModelBase.
 * getComponent turns the model into a live ButtonComponent. The copy constructor duplicates a
 * button, with the offset the base copy applies.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.ButtonComponent;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.action.DashboardAction;

public class ButtonComponentModel extends ComponentModelBase {

	private int mainButtonColour;
	private String filePath;
	private DashboardAction action;

	
	public ButtonComponentModel() {
		super();
	}

	public ButtonComponentModel(ButtonComponentModel buttonComponentModel) {
		super(buttonComponentModel);
		// The copy refers to the same DashboardAction object as the source, so changes made to
		// that action show through both models.
		this.action = buttonComponentModel.action;
		this.mainButtonColour = buttonComponentModel.mainButtonColour;
		this.filePath = buttonComponentModel.filePath;

	}

	public DashboardAction getAction() {
		return this.action;
	}

	public void setAction(DashboardAction action) {
		this.action = action;
	}

	public int getMainButtonColour() {
		return mainButtonColour;
	}

	public void setMainButtonColour(int colour) {
		this.mainButtonColour = colour;
	}

	@Override
	public ComponentBase getComponent(int typeId) throws DashboardException {
		// typeId is not used. The component is built from this model alone.
		return new ButtonComponent(this);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
