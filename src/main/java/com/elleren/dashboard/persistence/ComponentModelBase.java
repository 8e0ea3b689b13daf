/*
 * Shared saved state of a dashboard component: its design reference, stored position and size,
 * rotation, bound variable names, grid rows and columns, aspect rule and text attributes by key.
 * Position and size are kept in stored units. The four getters multiply them by a display scale
 * set through scaleForDisplay, while scaleActualDimensions rewrites the stored values. Subclasses
 * add their own fields, chain to the copy constructor to duplicate a component, and implement
 * getComponent to build the live component from the model.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.DashboardException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentModelBase {

	private String designResourceURI;
	private float xPos;
	private float yPos;
	private float width;
	private float height;
	int rotation;
	private List<String> sourceVariableNames;
	private RendererType rendererType;
	private AspectRatioConstraint aspectRatioConstraint;
	private int rows;
	private int columns;
	private final int version = 1;
	private final Map<String, TextAttributes> textAttributesMap;
	/**
	 * Marked transient, so it is left out when the model is serialized; it changes only what the
	 * position and size getters return, not the stored values.
	 */
	private transient float displayScale;

	public ComponentModelBase() {
		this.textAttributesMap = new HashMap<String, TextAttributes>();
		this.displayScale = 1.0f;
	}

	public ComponentModelBase(ComponentModelBase componentModelBase) {
		this.designResourceURI = componentModelBase.designResourceURI;
		// The copy is placed 10 stored units right of and below the source; at display scale 2 the
		// getters show it 20 away.
		this.xPos = componentModelBase.xPos + 10;
		this.yPos = componentModelBase.yPos + 10;
		this.width = componentModelBase.width;
		this.height = componentModelBase.height;
		// The copy gets its own list, so edits to it leave the source untouched. A source with no
		// list, such as a new button, gives a copy with none.
		this.sourceVariableNames = componentModelBase.sourceVariableNames == null ? null : new ArrayList<String>(componentModelBase.sourceVariableNames);
		this.rendererType = componentModelBase.rendererType;
		this.rotation = componentModelBase.rotation;
		this.aspectRatioConstraint = componentModelBase.aspectRatioConstraint;
		this.rows = componentModelBase.rows;
		this.columns = componentModelBase.columns;
		this.displayScale = componentModelBase.displayScale;
		// A new map holding the same TextAttributes objects, so adding or removing keys on the
		// copy leaves the source alone, but editing a shared TextAttributes changes both.
		this.textAttributesMap = new HashMap<String, TextAttributes>(componentModelBase.textAttributesMap);
	}
	
	/*
	 * Hook for upgrading older saved models.
	 * 
	 * @return The model itself, unchanged
	 */
	public ComponentModelBase versionUpgrade() {
		return this;
	}

	public AspectRatioConstraint getAspectRatioConstraint() {
		return this.aspectRatioConstraint;
	}

	public void setAspectRatioConstraint(AspectRatioConstraint aspectRatioConstraint) {
		this.aspectRatioConstraint = aspectRatioConstraint;
	}

	public int getRows() {
		return this.rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return this.columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRotation() {
		return this.rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getDesignResourceURI() {
		return designResourceURI;
	}

	public void setDesignResourceURI(String designResourceURI) {
		this.designResourceURI = designResourceURI;
	}

	/**
	 * Returns the stored value times displayScale, while the setter stores its argument as given:
	 * with xPos 100 and scale 1.5 this returns 150, and passing 150 back to setxPos makes the next
	 * call return 225. The same holds for yPos, width and height.
	 */
	public float getxPos() {
		return xPos * displayScale;
	}

	public void setxPos(float xPos) {
		this.xPos = xPos;
	}

	public float getyPos() {
		return yPos * displayScale;
	}

	public void setyPos(float yPos) {
		this.yPos = yPos;
	}

	public float getWidth() {
		return width * displayScale;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height * displayScale;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public List<String> getSourceVariableNames() {
		return sourceVariableNames;
	}

	public void setSourceVariableNames(List<String> sourceVariableNames) {
		this.sourceVariableNames = sourceVariableNames;
	}
	
	public RendererType getRendererType() {
		return this.rendererType;
	}
	
	public void setRendererType(RendererType rendererType) {
		this.rendererType = rendererType;
	}
	
	/**
	 * Returns the live map, which both constructors create so it is never null; callers add and
	 * change text attributes through it.
	 */
	public Map<String, TextAttributes> getTextAttributes() {
		return this.textAttributesMap;
	}

	/**
	 * The button, gauge, histogram and indicator models all ignore typeId and return a new
	 * component built from themselves.
	 */
	public abstract ComponentBase getComponent(int typeId) throws DashboardException;
	
	public void scaleForDisplay(float scale) {
		this.displayScale = scale;
	}
	
	/**
	 * Unlike scaleForDisplay this multiplies the stored values, so repeated calls compound: scale
	 * 0.5 twice turns a width of 200 into 50. Rows, columns and rotation stay as they are.
	 */
	public void scaleActualDimensions(float scale) {
		this.width *= scale;
		this.height *= scale;
		this.xPos *= scale;
		this.yPos *= scale;
	}

	/** How a component is drawn; every component is drawn from an SVG design. */
	public enum RendererType {
		SVG
	}

	/** How a resize keeps the design's proportions, named by the design's constrainAspect attribute. */
	public enum AspectRatioConstraint {
		NONE, SQUARE, PRESERVE, HORIZONTAL_RECT, VERTICAL_RECT
	}
}
