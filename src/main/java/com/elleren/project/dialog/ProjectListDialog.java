/*
 * Lets the user pick a project to load from a list of names. newInstance copies the list into the
 * arguments together with a message resource id. onCreateDialog rebuilds projectNames from the
 * arguments and shows them in a custom list layout, under a fixed title and that message.
 * ProjectListClickListener indexes projectNames by row, so the adapter and the click handler share
 * one array. Cancel and outside taps are turned off on the built dialog.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class ProjectListDialog extends BaseDialogFragment {
    /**
     * Filled in onCreateDialog; ProjectListClickListener reads it by row position.
     */
    String[] projectNames;

    public static ProjectListDialog newInstance(List<String> projects, int messageId) {
        final ProjectListDialog dialog = new ProjectListDialog();

        final Bundle bundle = new Bundle();
        // A Bundle needs an ArrayList, so the list is copied into one.
        bundle.putStringArrayList("KEY_PROJECT_LIST", new ArrayList<>(projects));
        bundle.putInt("KEY_MESSAGE_ID", messageId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_with_title_message_and_list, null);

        builder.setView(view);
        builder.setTitle(R.string.select_project_to_load);
        // The message is a string resource id and is shown together with the custom list view.
        builder.setMessage(getArguments().getInt("KEY_MESSAGE_ID"));

        final ListView listView = (ListView) view.findViewById(R.id.list);

        final List<String> projects = getArguments().getStringArrayList("KEY_PROJECT_LIST");
        // Rebuilt on each onCreateDialog from the arguments, so it is present again after the
        // fragment is recreated.
        projectNames = projects.toArray(new String[projects.size()]);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, projectNames));
        listView.setOnItemClickListener(new ProjectListClickListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
