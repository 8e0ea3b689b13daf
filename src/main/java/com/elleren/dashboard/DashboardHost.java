package com.elleren.dashboard;

import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.dashboard.controller.DashboardPage;

/**
 * Implemented by the activity hosting the dashboard fragment
 */
public interface DashboardHost {

    /**
     * Sets the currently selected component in the host activity
     *
     * @param componentBase The currently selected widget/component
     */
    void setSelectedWidget(ComponentBase componentBase);

    /**
     * Sets the currently selected page in the host activity
     *
     * @param dashboardPage The currently selected page
     */
    void setSelectedPage(DashboardPage dashboardPage);

    /**
     * Sets the currently selected DashboardController in the host activity
     *
     * @param dashboardController The currently selected Dashboard
     */
    void setDashboardSet(DashboardController dashboardController);

    /**
     * Adds the widget to the selected page and opens its settings
     *
     * @param componentBase Widget to add
     */
    void addWidget(ComponentBase componentBase);

    /**
     * The fragment casts getActivity() to this interface, so a host activity that does not
     * implement it makes edit actions fail with ClassCastException.
     */
    void rebuildPages();

    /**
     * Inserts a page after the selected one and shows it.
     */
    void insertPage();

    /**
     * Returns the selected widget
     *
     * @return Currently selected widget
     */
    ComponentBase getSelectedWidget();

    /**
     * Returns the currently selected page
     *
     * @return Currently selected page
     */
    DashboardPage getSelectedPage();

    /**
     * Returns the currently active Dashboard (Controller)
     *
     * @return Currently active dashboard
     */
    DashboardController getDashboardSet();

    /**
     * Removes the selected page and shows the one before it.
     */
    void removeSelectedPage();
}
