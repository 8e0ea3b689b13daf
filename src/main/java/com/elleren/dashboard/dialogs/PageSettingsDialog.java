/*
 * Shows a menu for the current dashboard page with the options to change the background, add a
 * page, or delete the page. onAttach requires the hosting activity to be a DashboardHost. Its
 * dashboard set decides whether the delete option is offered, and clicks go to a
 * PageSettingsClickListener that is given this fragment.
 */
package com.elleren.dashboard.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.dashboard.DashboardHost;

/**
 * Settings dialog for the current dashboard page.
 *
 */
public final class PageSettingsDialog extends SherlockDialogFragment {
    DashboardHost host;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // host must be set here before onCreateDialog reads it. An activity of any other type
            // fails at attach time with a ClassCastException.
            host = (DashboardHost)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
            		+ " must implement IDashboardFragmentHostActivity");
        }
    }
    
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
    	final CharSequence[] allItems = {
    			"Change background",
    			"Add new page",
    			"Delete current page"
    			};
    	final CharSequence[] items;
    	// the last page cannot be deleted
    	if (host.getDashboardSet().getActivePages().size() <= 1){
    		items = new CharSequence[2];
        	// Only the first two options are copied, so indexes 0 and 1 mean the same thing
        	// whether or not delete is offered.
        	System.arraycopy(allItems, 0, items, 0, 2);
        } else {
        	items = allItems;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Current page settings");
        builder.setItems(items,new PageSettingsClickListener(this));
        return builder.create();
    }
    
    @Override
    public final void onPause(){
    	super.onPause();
    	// The dialog closes each time the fragment pauses instead of staying open.
    	super.dismiss();
    }
}
