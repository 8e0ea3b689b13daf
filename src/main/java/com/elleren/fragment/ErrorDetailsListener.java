/*
 * Opened from the status page's further-info button, it lists the current ECU definition's parse
 * problems in an alert dialog, one item per problem.
 */
package com.elleren.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.elleren.ElleRenApplication;
import com.elleren.parser.ParseProblem;

import java.util.List;

final class ErrorDetailsListener implements View.OnClickListener {
    final StatusRowAdapter adapter;

    ErrorDetailsListener(StatusRowAdapter statusRowAdapter) {
        adapter = statusRowAdapter;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
        builder.setTitle("INI File errors");


        List<ParseProblem> errors = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition().getProblems();
        // The array is sized to the problem list, so an empty list gives a dialog with no items.
        String[] errorsArray = new String[errors.size()];

        for (int i = 0; i < errors.size(); ++i) {
            ParseProblem p = errors.get(i);

            errorsArray[i] = String.format("Line %d : %s : %s",
                    p.getLineNo(), p.getField(), p.getErrorMessage());
        }

        // Tapping any line closes the dialog through DismissClickListener.
        builder.setItems(errorsArray, new DismissClickListener(adapter.fragment));
        builder.show();
    }

}
