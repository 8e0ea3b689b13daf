package com.elleren.dashboard.persistence;

import com.elleren.dashboard.widget.GridIntervalLimits;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored form of one dashboard page (one .msdash file): its components, background, the size it
 * was laid out for, the snap grid and the lighting overlay. Fields left out of a file keep the
 * defaults below, because Gson builds the model through the no-argument constructor.
 */
public class DashboardModel {

	/** Ordered like the dashboardBackgroundTypes array, whose positions are these ordinals. */
	public enum BackgroundType {
		TILE_PATTERN, COLOUR
	}

	private List<ComponentModelBase> components = new ArrayList<ComponentModelBase>();
	private String backgroundResource;
	private BackgroundType backgroundType = BackgroundType.COLOUR;
	private int backgroundColour = 0xFF202020;
	private int authorWidth;
	private int authorHeight;
	private int snapGridIntervalDip = GridIntervalLimits.DEFAULT_INTERVAL;
	private int lightSpot;
	private int lightGradient;

	public DashboardModel() {
	}

	public List<ComponentModelBase> getComponents() {
		return components;
	}

	public void addComponent(ComponentModelBase component) {
		components.add(component);
	}

	public String getBackgroundResource() {
		return backgroundResource;
	}

	public void setBackgroundResource(String backgroundResource) {
		this.backgroundResource = backgroundResource;
	}

	public BackgroundType getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(BackgroundType backgroundType) {
		this.backgroundType = backgroundType;
	}

	public int getBackgroundColour() {
		return backgroundColour;
	}

	public void setBackgroundColour(int backgroundColour) {
		this.backgroundColour = backgroundColour;
	}

	public int getAuthorWidth() {
		return authorWidth;
	}

	public void setAuthorWidth(int authorWidth) {
		this.authorWidth = authorWidth;
	}

	public int getAuthorHeight() {
		return authorHeight;
	}

	public void setAuthorHeight(int authorHeight) {
		this.authorHeight = authorHeight;
	}

	public int getSnapGridIntervalDip() {
		return snapGridIntervalDip;
	}

	public void setSnapGridIntervalDip(int snapGridIntervalDip) {
		this.snapGridIntervalDip = snapGridIntervalDip;
	}

	public int getLightSpot() {
		return lightSpot;
	}

	public void setLightSpot(int lightSpot) {
		this.lightSpot = lightSpot;
	}

	public int getLightGradient() {
		return lightGradient;
	}

	public void setLightGradient(int lightGradient) {
		this.lightGradient = lightGradient;
	}

	/** A page laid out taller than wide belongs to the portrait set. */
	public boolean isPortrait() {
		return authorHeight > authorWidth;
	}
}
