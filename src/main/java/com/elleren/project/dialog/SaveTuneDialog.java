/*
 * Collects a folder and a file name for saving the current project's tune. It starts at the
 * project's tunes directory with MsqWriter's default name, shows the folder relative to external
 * storage, and creates the directory. Tapping the folder opens a browser through
 * LocationClickListener, which updates location and fileName. OK goes to SaveConfirmListener,
 * which reads the name view and starts the save.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.fragment.BaseDialogFragment;
import com.elleren.msq.MsqWriter;
import com.elleren.project.persisted.Project;

public final class SaveTuneDialog extends BaseDialogFragment
{
    /**
     * Written by LocationSelectedListener and SaveConfirmListener; read by LocationClickListener
     * for the browser's start folder and by SaveConfirmListener for the save path.
     */
    String location;
    String fileName;

    public static SaveTuneDialog newInstance()
    {
        final SaveTuneDialog fragment = new SaveTuneDialog();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {

        final ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_tune_save, null);

        final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        final TextView locationView = (TextView) view.findViewById(R.id.location);
        final TextView fileNameView = (TextView) view.findViewById(R.id.filename);

        final Project project = ElleRenApplication.getCurrentProject();
        // Both values are reset each time onCreateDialog runs, so picks made earlier do not
        // survive recreation of the dialog.
        location = project.getTunesDirectory().getAbsolutePath();
        fileName = MsqWriter.defaultFileName();

        // For example, storage root "/s" and location "/s/p/tunes" are shown as "/p/tunes".
        locationView.setText(location.replace(storagePath, ""));
        fileNameView.setText(fileName);

        // mkdirs creates any missing parent folders and leaves an existing directory as it is.
        ElleRenApplication.getCurrentProject().getTunesDirectory().mkdirs();
        locationView.setOnClickListener(new LocationClickListener(this, fileNameView, locationView, storagePath));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_tune_title);
        builder.setPositiveButton(R.string.ok, new SaveConfirmListener(this, fileNameView, project));
        builder.setView(view);

        return builder.create();
    }
}
