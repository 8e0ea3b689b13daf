/*
 * Loads the project on the tapped row: locks dialog launching, asks the project manager to load
 * the name at that position in projectNames, then closes the list.
 */
package com.elleren.project.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.fragment.DialogLauncher;

final class ProjectListClickListener implements AdapterView.OnItemClickListener
{
    final ProjectListDialog dialog;

    ProjectListClickListener(ProjectListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                                  View view,
                                  int position,
                                  long id)
    {
        DialogLauncher.lock(dialog.getFragmentManager());
        // position indexes the same array the adapter shows, so the name matches the tapped row.
        ElleRenApplication.getProjectManager().loadProject(dialog.projectNames[position]);
        dialog.dismiss();
    }
}
