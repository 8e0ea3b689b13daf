/*
 * On OK, locks dialog launching through the dialog's fragment manager, then asks the project
 * manager to create a project from the definition under the name typed in the field.
 */
package com.elleren.project.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elleren.ElleRenApplication;
import com.elleren.fragment.DialogLauncher;

final class NewFirmwareConfirmListener implements DialogInterface.OnClickListener
{
    final NewFirmwareDialog dialog;
    final EditText nameField;

    NewFirmwareConfirmListener(NewFirmwareDialog dialog, EditText nameField)
    {
        this.dialog = dialog;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        DialogLauncher.lock(dialog.getFragmentManager());
        ElleRenApplication.getProjectManager().createProjectFromDefinition(nameField.getText().toString());
    }
}
