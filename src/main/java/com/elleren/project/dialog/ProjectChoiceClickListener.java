/*
 * Maps the row tapped in ProjectChoiceDialog to an action by position, which must match the order
 * of that dialog's ITEMS.
 */
package com.elleren.project.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.SimpleEvent;
import com.elleren.fragment.DialogLauncher;

final class ProjectChoiceClickListener implements AdapterView.OnItemClickListener
{
    final ProjectChoiceDialog dialog;

    ProjectChoiceClickListener(ProjectChoiceDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                                  View view,
                                  int position,
                                  long id)
    {
        switch (position) {
            // Row 0 unlocks dialog launching and starts a definition import.
            case 0:
                DialogLauncher.unlock();
                ElleRenApplication.getProjectManager().sendDefinitionImportAction();
                break;
            // Row 1 unlocks dialog launching and looks for matching projects.
            case 1:
                DialogLauncher.unlock();
                ElleRenApplication.getProjectManager().sendMatchingProjectsAction();
                break;
            // Row 2 ("Disconnect") posts an event, closes this dialog and locks dialog launching;
            // any other position does nothing.
            case 2:
                EventBus.INSTANCE.post(new SimpleEvent(this));
                dialog.dismiss();
                DialogLauncher.lock(dialog.getFragmentManager());
            default:
        }
    }
}
