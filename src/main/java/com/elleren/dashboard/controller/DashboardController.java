package com.elleren.dashboard.controller;

import android.graphics.Canvas;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.DashboardPersistence;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dragdrop.ObjectDragListener;
import com.elleren.dragdrop.PositionMetrics;
import com.elleren.ecu.lookup.GaugeLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the controller for the dashboard layout and presentation system. It
 * contains the portrait and landscape pages and handles snapping to the
 * grid.
 */
public class DashboardController implements ObjectDragListener {
	private static final String LOG_TAG = DashboardController.class.getName(); 
	private ComponentBase selectedComponent;
	private DashboardPage currentPage;
	private int authorWidth = 0;
	private int authorHeight = 0;
	private DashboardEditListener listener;
	private boolean active = false;
	/**
	 * 0 selects the portrait pages; any other value selects the landscape pages.
	 */
	private int pageMode = 0;
	private final List<DashboardPage> portraitPages = new ArrayList<DashboardPage>();
	private final List<DashboardPage> landscapePages = new ArrayList<DashboardPage>();
	
	public final List<DashboardPage> getActivePages(){
		return pageMode == 0 ? portraitPages : landscapePages;
	}
	
	public final List<DashboardPage> getPortraitPages(){
		return portraitPages;
	}
	
	public final List<DashboardPage> getLandscapePages(){
		return landscapePages;
	}
	
	public final void setPageMode(final int newMode){
		pageMode = newMode;
	}
	
    public final synchronized void  selectPage(final int index) {
    	// An out-of-range index leaves no current page, so getObjectAtPoint and findObjectAt then
    	// find nothing.
    	currentPage = null;
    	if (pageMode == 0){
    		if (index >= 0 && index < portraitPages.size()){
    			currentPage = portraitPages.get(index);
    		}
    	} else {
    		if (index >= 0 && index < landscapePages.size()){
    			currentPage = landscapePages.get(index);
    		}
    	}
    }
    
	/**
	 * Set the notification listener for editor events
	 * @param newListener
	 */
    public final void setListener(DashboardEditListener newListener){
    	listener = newListener;
    }
    
    /**
	 * Going to active applies the permanent scale to the current page and
	 * shows all components; going back to inactive recomputes the overlaps
	 * and saves the dashboards.
	 * </p>
	 * Pre-condition: author dimensions have been set
	 */
    public final void setActive(final boolean newState){
    	// Nothing is done without a listener or when the state is unchanged, but active is still
    	// assigned. When entering with author sizes still 0, the size check in applyPermanentScale
    	// fails and the page is only refreshed.
    	if (listener != null && active != newState){
    		if (active) {
    			// Overlaps are recomputed from the positions left by editing before the dashboards
    			// are saved.
    			currentPage.updateOverlaps();
        		listener.onEditModeExited();
        		DashboardPersistence.saveDashboards(ElleRenApplication.getCurrentProject().getName(), this);
    		} else {
    			currentPage.applyPermanentScale(authorWidth, authorHeight);
    			currentPage.showAllComponents();
    			// A new edit session starts with nothing selected.
    			selectedComponent = null;
    			listener.onEditModeEntered();
    		}
    	}
		active = newState;
    }
    
    public final boolean isActive(){
    	return active;
    }
    
	/**
	 * Returns the topmost component at the point, or the selected component
	 * while its text position is being edited.
	 */
    public final synchronized ComponentBase getObjectAtPoint(final float x, final float y) {
        ComponentBase result = null;
        if (selectedComponent != null && selectedComponent.isTextSelected()){
        	Log.d(LOG_TAG, "getObjectAtPoint() returning existing component, as in text pos edit mode");
        	result = selectedComponent;
        }
        else {
        	if (currentPage != null){
        		// Keeps the last hit, which is the component drawn on top.
        		for (ComponentBase gauge : currentPage.getComponents()) {
        			if (gauge.containsPoint(x, y)) {
        				result = gauge;
        			}
        		}
        		if (result != null){
        			Log.d(LOG_TAG, "getObjectAtPoint() returning new component");
        			// A fresh pick starts with the component body selected, not its text.
        			result.setTextSelected(false);
        		}
        	}
        }
        return result;
    }
    
    @Override
    public final boolean clearSelection(){
    	selectedComponent = null;
    	return true;
    }
    
    public final ComponentBase getSelectedComponent(){
    	return selectedComponent;
    }
    
    public final void setSelectedComponent(final ComponentBase component){
    	selectedComponent = component;
    }

    public final DashboardPage getCurrentPage(){
    	return currentPage;
    }

    /**
     * Draws the grid, highlighting the bounds of the selected component
	 *
	 * @param canvasWidth
	 *            The width of the current Canvas
	 * @param canvasHeight
	 *            The height of the current Canvas
	 */
	public final void draw(Canvas canvas, final int canvasWidth, final int canvasHeight) {
		// Needs a current page; only the selection highlight depends on a selected component.
		if (selectedComponent != null) {
			currentPage.getLayoutGrid().drawSelection(canvas, selectedComponent.getX(),
					selectedComponent.getY(), selectedComponent.getRight(),
					selectedComponent.getBottom());
		}

		currentPage.getLayoutGrid().drawGrid(canvas, canvasWidth, canvasHeight);
	}

	/**
	 * Stores the author (view) size and rescales the existing pages of the
	 * matching orientation for display when their size differs.
	 *
	 * @param width
	 *            Width of view
	 * @param height
	 *            Height of view
	 */
	public final void setAuthorSize(final int width, final int height) {
		// Sizes of 100 or less are ignored. Height greater than width picks portrait pages; a
		// square size counts as landscape.
		if (width > 100 && height > 100) {// sane measurement values
			authorWidth = width;
			authorHeight = height;
			// only worry about scale for existing pages
			if (height > width){
				for (DashboardPage page : portraitPages) {
					if (!page.matchesAuthorSize(width, height)) {
						page.applyDisplayScale(width, height);
					}
				}
			} else {
				for (DashboardPage page : landscapePages) {
					if (!page.matchesAuthorSize(width, height)) {
						page.applyDisplayScale(width, height);
					}
				}
			}
		}
	}

	/**
	 * Add a page built from an existing model to the portrait or landscape pages
	 * @param model
	 * @throws DashboardException 
	 */
	public final void addPage(final DashboardModel model) throws DashboardException{
		// The model's own orientation decides which list the page joins.
		DashboardPage page = new DashboardPage(model, GaugeLookup.TYPE_ID);
		if (page.isPortrait()){
			portraitPages.add(page);
		} else {
			landscapePages.add(page);
		}
	}
	
	/**
	 * Inserts a new page with the same orientation as the given page,
	 * at the index after the given page.
	 */
	public final DashboardPage insertPageAfter(final DashboardPage page){
		if (authorWidth > 0 && authorHeight > 0){
			DashboardPage newPage;
			if (page.isPortrait()){
				// Swaps the author sides as needed so the page matches its orientation. For
				// example, a 1280x800 author size gives a portrait page of 800x1280.
				if (authorWidth < authorHeight){
					newPage = new DashboardPage(authorWidth, authorHeight);
				} else {
					newPage = new DashboardPage(authorHeight, authorWidth);
				}
				// A page not in the list yields indexOf -1, so the new page is inserted first.
				portraitPages.add(portraitPages.indexOf(page)+1, newPage);
			} else {
				if (authorWidth > authorHeight){
					newPage = new DashboardPage(authorWidth, authorHeight);
				} else {
					newPage = new DashboardPage(authorHeight, authorWidth);
				}
				landscapePages.add(landscapePages.indexOf(page)+1, newPage);
			}
			selectedComponent = null;
			return newPage;
		} else {
			// Thrown until setAuthorSize has accepted a size.
			throw new AndroidRuntimeException("Trying to add new dashboard without valid author (containing View) dimensions");
		}
	}
	
	public final void removePage(final DashboardPage page){
		if (page.isPortrait()){
			portraitPages.remove(page);
		} else {
			landscapePages.remove(page);
		}
	}
	
	public final int indexOfPage(final DashboardPage page){
		return page.isPortrait() ? portraitPages.indexOf(page) : landscapePages.indexOf(page); 
	}
    
    /**
     * Helper method to make sure we don't accidentally throw an object off the
     * left or right edge of the screen
     *
     * @param desiredX
     * @param changedObject
     * @return modifies desiredX if it's outside of authorWidth
     */
    private float clampX(float desiredX, final ComponentBase changedObject){
    	// A component may hang up to half its width off either edge. For example, width 200 with
    	// authorWidth 800 allows x from -100 to 700.
    	if (desiredX < -changedObject.getActualWidth()/2f){
        	desiredX = -changedObject.getActualWidth()/2f;
        }
        if (desiredX > authorWidth - changedObject.getActualWidth()/2f){
        	desiredX = authorWidth - changedObject.getActualWidth()/2f;
        }
        return desiredX;
    }
    
    /**
     * Helper method to make sure we don't accidentally throw an object off the
     * top or bottom edge of the screen
     *
     * @param desiredY
     * @param changedObject
     * @return modifies desiredY if it's outside of authorHeight
     */
    private float clampY(float desiredY, final ComponentBase changedObject){
    	// Same rule as clampX, applied vertically with authorHeight.
    	if (desiredY < -changedObject.getActualHeight()/2f){
        	desiredY = -changedObject.getActualHeight()/2f;
        }
    	if (desiredY > authorHeight - changedObject.getActualHeight()/2f){
        	desiredY = authorHeight - changedObject.getActualHeight()/2f;
        }
        return desiredY;
    }

	@Override
	public final PositionMetrics getObjectSizeAndPosition(final Object object) {
		final ComponentBase component = (ComponentBase) object;
        PositionMetrics retval;
        // While the text is being positioned, fixed metrics of 0,0,1,1 are reported instead of the
        // component's.
        if (selectedComponent != null && selectedComponent.isTextSelected()){
        	Log.d(LOG_TAG, "getObjectSizeAndPosition returning metrics for text"); 
        	retval = new PositionMetrics(0, 0, 1, 1);
        }
        else {
        	Log.d(LOG_TAG, "getObjectSizeAndPosition returning metrics for component"); 
        	retval = new PositionMetrics(component.getX(), component.getY(),
                    component.getWidth(), component.getHeight());
        }
		return retval;
	}

	@Override
	public final void snapObjectSize(final Object object, final float width,
			final float height) {
		final ComponentBase component = (ComponentBase)object;
        // Sizes are snapped to the grid, and the component is left unchanged while its text is
        // being moved.
        if (selectedComponent == null || !selectedComponent.isTextSelected()){
        	component.setSize(currentPage.getLayoutGrid().snap(width),
                    currentPage.getLayoutGrid().snap(height), true);
        }
	}

	@Override
	public final Object findObjectAt(final float x, final float y) {
		if (currentPage != null) {
            for (ComponentBase gauge : currentPage.getComponents()) {
                // Returns the first hit in list order using hitTest, whereas getObjectAtPoint
                // returns the last hit using containsPoint.
                if (gauge.hitTest(x, y)) {
                    return gauge;
                }
            }
        }
        return null;
	}

	/**
	 * Snapping to the grid is done here
	 */
	@Override
	public final void snapObjectPosition(final Object object, final float x,
			final float y) {
		final ComponentBase gauge = (ComponentBase)object;
        if (selectedComponent != null && selectedComponent.isTextSelected()){
        	Log.d(LOG_TAG, "snap text position");
        	// Text positions are applied unclamped and unsnapped to the selected component, not to
        	// the object passed in.
        	selectedComponent.setTextPosition(x, y);
        }
        else {
        	Log.d(LOG_TAG, "snap object position");
        	float adjust_x = x;
        	float adjust_y = y;
        	// Clamped to the author area first, then each axis is snapped to the grid.
        	adjust_x = clampX(adjust_x, gauge);
        	adjust_y = clampY(adjust_y, gauge);
        	gauge.setPosition(
        			currentPage.getLayoutGrid().snap(adjust_x),
        			currentPage.getLayoutGrid().snap(adjust_y));
        }
	}
	
	@Override
	public final Object pickObjectAt(final float x, final float y) {
		return getObjectAtPoint(x, y);
	}

	@Override
	public final void setObjectSize(final Object object, final float width,
			final float height) {
		final ComponentBase component = (ComponentBase)object;
        if (selectedComponent == null || !selectedComponent.isTextSelected()){
			component.setSize(width, height, false);
		}
		// The component becomes selected even when resizing was skipped.
		selectedComponent = component;
	}

	@Override
	public final void setObjectPosition(final Object object, final float x,
			final float y) {
		float adjust_x = x;
		float adjust_y = y;
		final ComponentBase gauge = (ComponentBase)object;
		if (selectedComponent != null && selectedComponent.isTextSelected()){
        	Log.d(LOG_TAG, "setting text position");
        	selectedComponent.setTextPosition(x, y);
        }
        else {
        	Log.d(LOG_TAG, "setting component position");
        	adjust_x = clampX(adjust_x, gauge);
        	adjust_y = clampY(adjust_y, gauge);
        	gauge.setPosition(adjust_x,
        			adjust_y);
        }
        // The moved component becomes selected in both branches.
        selectedComponent = gauge;
	}
}
