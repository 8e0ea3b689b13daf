/*
 * Bridges download outcomes to the fetch listener. When a download finishes, it rescans all
 * definitions before notifying. A missing definition fails straight away. A server error offers
 * the user a retry dialog.
 */
package com.elleren.project;

import com.elleren.fragment.DialogLauncher;
import com.elleren.project.dialog.DefinitionErrorDialog;
import com.elleren.ui.progress.ProgressListener;

final class DefinitionLoadTask implements DownloadCallback {
    final DefinitionCache cache;
    final FetchCallback listener;
    final ProgressListener progress;
    final String signature;

    DefinitionLoadTask(DefinitionCache cache, FetchCallback listener, ProgressListener progress, String signature) {

        this.cache = cache;
        this.listener = listener;
        this.progress = progress;
        this.signature = signature;
    }

    @Override
    public final void onDefinitionReady() {
        // The rescan must come first, so that the listener's following getDefinition call finds
        // the new file's signature.
        cache.loadAllDefinitions();
        listener.onDefinitionFetched();
    }

    @Override
    public final void onDefinitionMissing() {
        listener.onDefinitionFetchFailed();
    }

    @Override
    public final void onServerError() {
        DialogLauncher.show(new DefinitionErrorDialog(new FetchDefinitionAction(this)));
    }
}
