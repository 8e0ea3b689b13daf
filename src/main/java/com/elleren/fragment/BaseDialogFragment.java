package com.elleren.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs. A dialog shown through DialogLauncher releases it when dismissed, so
 * the next waiting dialog can show.
 */
public class BaseDialogFragment extends DialogFragment {

    public boolean isCancellable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(isCancellable());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogLauncher.unlock();
    }
}
