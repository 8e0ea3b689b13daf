package com.elleren.dashboard.controller;

import android.graphics.Rect;
import android.graphics.Region;

import com.elleren.debuglog.DebugLog;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.pager.ComponentEditor;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.dashboard.widget.GridIntervalLimits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One dashboard page: the stored model plus its live components, snap grid and editor. The
 * copy-on-write list gives every iteration a snapshot, so adds, removes and reorders made during a
 * loop do not disturb it.
 */
public final class DashboardPage {
	@com.google.gson.annotations.Expose
	private final transient List<ComponentBase> components = new CopyOnWriteArrayList<ComponentBase>();
    private final DashboardModel model;
    @com.google.gson.annotations.Expose
    private final GridIntervalLimits layoutGrid;
    @com.google.gson.annotations.Expose
    private final ComponentEditor editor;
    private transient boolean dirty;

    /**
     * Components whose model returns null for typeId are left out. addComponent flags each one,
     * and updateOverlaps then recomputes every flag in list order.
     */
    public DashboardPage(final DashboardModel model, final int typeId) throws DashboardException{
    	for (ComponentModelBase compModel : model.getComponents()) {
    		ComponentBase component = compModel.getComponent(typeId);
    		if (component != null) {
    			addComponent(component);
    		}
    	}
    	this.model = model;
        editor = new ComponentEditor(this.model);
        layoutGrid = new GridIntervalLimits(this.model);
        dirty = true;
        updateOverlaps();
    }

    public DashboardPage(final int authorWidth, final int authorHeight) {
    	model = new DashboardModel();
        editor = new ComponentEditor(model);
        layoutGrid = new GridIntervalLimits(model);
        // A fresh page starts at the default snap interval.
        layoutGrid.setInterval(GridIntervalLimits.DEFAULT_INTERVAL);
        dirty = true;
        model.setAuthorWidth(authorWidth);
        model.setAuthorHeight(authorHeight);
    }

    /**
     * Rebuilds the model's component list from the current components.
     * @return the updated model
     */
    public final DashboardModel toModel() {
    	// Clears and refills the model in the current list order, so removed components drop out
    	// and the order set by bringToFront is what gets stored.
    	model.getComponents().clear();
    	for (ComponentBase c : components) {
    		model.addComponent(c.getModel());
    	}
    	return model;
    }
    
    /**
	 * @return unmodifiable view of the components
	 */
	public final Collection<ComponentBase> getComponents() {
		return Collections.unmodifiableList(components);
	}
    
    public final String getBackgroundResource() {
        return model.getBackgroundResource();
    }

    public final void setBackgroundResource(final String backgroundResource) {
    	model.setBackgroundResource(backgroundResource);
        dirty = true;
    }

    /**
     * @return true if dashboard was dirty (needed a redraw), consume signals that it's clean now
     */
    public final boolean consumeDirty() {
        boolean wasDirty = this.dirty;
        this.dirty = false;
        return wasDirty;
    }

    public final void addComponent(final ComponentBase component) {
        components.add(component);
        // Sets the same flag showAllComponents sets; updateOverlaps is what clears it.
        component.setOverlapping(true);
    }

    /**
     * Check if the dimensions are the same as the dashboard was created for.
     * @param x
     * @param y
     * @return true if the size is the same
     */
    public final boolean matchesAuthorSize(final int x, final int y){
    	return model.getAuthorHeight() == y && model.getAuthorWidth() == x;
    }

    /**
     * Adjusts the in-memory measure values to fit inside given display size,
     * leaving the stored dimensions unchanged
     *
     * @param width Display width
     * @param height Display height
     */
    public final void applyDisplayScale(final int width, final int height) {
    	float scale;
    	// Rescales only when both sizes exceed 10 and both differ from the author size. If only
    	// one dimension matches, scale stays 1.
    	if (width > 10 && height > 10 && width != model.getAuthorWidth() && height != model.getAuthorHeight()){
    		final float xScale = width / (float) model.getAuthorWidth();
    		final float yScale = height / (float) model.getAuthorHeight();
    		// Example: author 800x1280 shown at 720x1184 gives 0.9 and 0.925, so 0.9. A grid of 25
    		// becomes 22 after truncation, giving a final scale of 22/25 = 0.88.
    		final float scaleTmp = Math.min(xScale, yScale);
    		final int scaledGridWidth = (int)(model.getSnapGridIntervalDip() * scaleTmp);
    		// correct for integer rounding in grid size adjust
    		scale = scaledGridWidth / (float) model.getSnapGridIntervalDip(); 
    	}
    	else {
    		scale = 1f;
    	}
    	DebugLog.getInstance().debug("applyDisplayScale: " + width + " " + height + ", chosen scale: " + scale);
        // Only in-memory measures change; components are refreshed afterwards so they pick up the
        // new values.
        for (ComponentModelBase componentModel : model.getComponents()) {
        	componentModel.scaleForDisplay(scale);
        }
        for (ComponentBase c : components) {
			c.refresh();
		}
    }

    /**
     * Scales the stored dimensions and the grid interval to fit the given
     * display size, and makes that size the new author size
     *
     * @param width Display width
     * @param height Display height
     */
    public final void applyPermanentScale(final int width, final int height) {
    	// reset to current on-disk state
        for (ComponentModelBase componentModel : model.getComponents()) {
        	componentModel.scaleForDisplay(1f);
        }
    	if (width > 10 && height > 10 && width != model.getAuthorWidth() && height != model.getAuthorHeight()){
    		final float xScale = width / (float) model.getAuthorWidth();
    		final float yScale = height / (float) model.getAuthorHeight();
    		final float scaleTmp = Math.min(xScale, yScale);
    		final int scaledGridWidth = (int)(model.getSnapGridIntervalDip() * scaleTmp);
    		// correct for integer rounding in grid size adjust
    		final float scale = scaledGridWidth / (float) model.getSnapGridIntervalDip();
    		DebugLog.getInstance().debug("applyPermanentScale: " + width + " " + height + ", chosen scale: " + scale);
    		for (ComponentModelBase componentModel : model.getComponents()) {
    			componentModel.scaleActualDimensions(scale);
    		}
    		// Stores the truncated grid, then the new author size. A later applyDisplayScale at
    		// this same size therefore keeps a scale of 1.
    		model.setSnapGridIntervalDip(scaledGridWidth);
    		layoutGrid.setInterval(model.getSnapGridIntervalDip());
    		model.setAuthorWidth(width);
    		model.setAuthorHeight(height);
    	}
        // Refreshes even when nothing was rescaled, because the reset above may already have
        // changed the in-memory values.
        for (ComponentBase c : components) {
    		c.refresh();
    	}
    }

    public final ComponentEditor getEditor() {
        return editor;
    }

    public final GridIntervalLimits getLayoutGrid() {
        return layoutGrid;
    }
    
    protected final void updateOverlaps(){
    	final List<Region> regions = new ArrayList<Region>();
        for (ComponentBase target : components) {
            // Each component's text rectangle is tested only against those of components earlier
            // in the list. The first of an overlapping pair stays false and each later one becomes
            // true.
            Rect r = new Rect((int) target.getTextX(), (int) target.getTextY(), (int) target.getTextRight(), (int) target.getTextBottom());
            target.setOverlapping(false);
            for (Region region : regions) {
                if (!region.quickReject(r)) {
                    target.setOverlapping(true);
                    break;
                }
            }
            regions.add(new Region(r));
        }
        dirty = true;
    }
    
    protected final void showAllComponents(){
    	for (ComponentBase target : components) {
            target.setOverlapping(true);
        }
        dirty = true;
    }

    // move the object to last in list to be drawn over all of the others
    public final void bringToFront(final ComponentBase target) {
        // A component not on this page is ignored. Moving it to the end makes it the last hit in
        // getObjectAtPoint.
        int index = components.indexOf(target);
        if (index >= 0) {
            components.remove(target);
            components.add(target);
        }
    }

	public final void removeComponent(ComponentBase selectedComponent) {
		components.remove(selectedComponent);		
	}

	public final void setGridInterval(final int grid) {
		layoutGrid.setInterval(grid);
	}
	
	/**
	 * @return grid interval rounded to an int
	 */
	public final int getScale(){
		return Math.round(layoutGrid.getInterval());
	}

	public final void setBackgroundType(BackgroundType type){
		model.setBackgroundType(type);
	}
    
    public final BackgroundType getBackgroundType(){
    	return model.getBackgroundType();
    }

    public final void setBackgroundColour(int colour){
    	model.setBackgroundColour(colour);
    }
    
    public final int getBackgroundColour(){
    	return model.getBackgroundColour();
    }
    
    public final boolean isPortrait(){
    	return model.isPortrait();
    }
}
