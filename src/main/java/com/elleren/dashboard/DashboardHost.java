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
     * Notifies the host that a widget has been updated
     *
     * @param componentBase Widget that was updated
     */
    void updateWidget(ComponentBase componentBase);

    /**
     * The fragment casts getActivity() to this interface, so a host activity that does not
     * implement it makes edit actions fail with ClassCastException.
     */
    void showEditor();

    /**
     * Counterpart of showEditor.
     */
    void hideEditor();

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
     * Asks the host to persist the dashboard. The fragment never calls a save itself.
     */
    void saveDashboard();
}
