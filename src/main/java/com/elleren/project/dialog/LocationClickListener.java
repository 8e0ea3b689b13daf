/*
 * Opens a file browser when the save dialog's location text is tapped. The browser starts in the
 * dialog's current location, has its OK button enabled, and sends the pick to
 * LocationSelectedListener, which uses the text views and storage path held here to update the
 * save dialog.
 */
package com.elleren.project.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elleren.activity.FileBrowserDialog;
import com.elleren.activity.FileBrowserOptions;
import com.elleren.activity.FileSelectListener;

final class LocationClickListener implements View.OnClickListener
{
    final SaveTuneDialog dialog;
    final TextView fileNameView;
    final TextView locationView;
    final String storagePath;

    LocationClickListener(SaveTuneDialog dialog,
                          TextView fileNameView,
                          TextView locationView,
                          String storagePath)
    {
        this.dialog = dialog;
        this.fileNameView = fileNameView;
        this.locationView = locationView;
        this.storagePath = storagePath;
    }

    @Override
    public final void onClick(View v)
    {
        final FragmentManager fragmentManager = dialog.getFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // Reads dialog.location at click time, so the browser opens at the last folder chosen.
        final FileBrowserOptions options = new FileBrowserOptions().setStartDir(dialog.location).enableOkButton()
                .setTitle("Select location");
        final FileSelectListener listener = new LocationSelectedListener(this);
        // Added with no tag on the save dialog's fragment manager; commit is asynchronous, so the
        // browser appears after this event ends.
        ft.add(FileBrowserDialog.newInstance(options, listener), null);
        ft.commit();
    }
}
