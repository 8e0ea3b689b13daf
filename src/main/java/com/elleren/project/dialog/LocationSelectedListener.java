/*
 * Applies a browser pick to the save dialog: a file sets both name and parent folder, while
 * anything else sets only the folder.
 */
package com.elleren.project.dialog;

import java.io.File;

import com.elleren.activity.FileSelectListener;

final class LocationSelectedListener implements FileSelectListener
{
    final LocationClickListener parent;

    LocationSelectedListener(LocationClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onFileSelected(String path)
    {
        File f = new File(path);
        if (f.isFile()) {
            parent.dialog.fileName = f.getName();
            // The folder is the path up to the name minus its separator, e.g. "/x/tunes/a.msq"
            // gives index 9 and folder "/x/tunes".
            int index = path.lastIndexOf(parent.dialog.fileName);
            path = path.substring(0, index - 1);
            parent.fileNameView.setText(parent.dialog.fileName);
        }
        parent.dialog.location = path;
        // The view shows the path with the external storage root removed.
        parent.locationView.setText(path.replace(parent.storagePath, ""));
    }
}
