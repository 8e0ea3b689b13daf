package com.elleren.project.dialog;

import android.content.DialogInterface;

/**
 * OK of ConfigurationErrorDialog. The notice needs no action; AlertDialog closes itself after a button press.
 */
final class ConfigErrorOkListener implements DialogInterface.OnClickListener
{
    final ConfigurationErrorDialog dialog;

    ConfigErrorOkListener(ConfigurationErrorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
    }
}
