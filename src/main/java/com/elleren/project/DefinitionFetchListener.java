/*
 * Receives the outcome of the server definition fetch started from
 * ProjectManager.onSignatureReceived. In both cases it first finishes the outer progress display
 * that ProjectManager created.
 */
package com.elleren.project;

import com.elleren.fragment.DialogLauncher;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.SimpleEvent;
import com.elleren.project.dialog.DefinitionUnavailableDialog;
import com.elleren.ui.progress.ProgressListener;

final class DefinitionFetchListener implements FetchCallback {
    final ProjectManager projectManager;
    final ProgressListener progress;
    final String signature;

    DefinitionFetchListener(ProjectManager projectManager, ProgressListener progress, String signature) {
        this.projectManager = projectManager;
        this.progress = progress;
        this.signature = signature;
    }

    @Override
    public final void onDefinitionFetched() {
        progress.finish();

        // DefinitionLoadTask rescans the cache before calling this, so the lookup sees the
        // downloaded file. If it still finds no path, initStatus stays at AWAITING_DEFINITION.
        String path = projectManager.definitionCache.getDefinition(signature);
        if (path != null) {
            projectManager.definitionPath = path;
            projectManager.currentProject.scheduleProjectInitialisedEvent();
            projectManager.initStatus = InitState.DEFINITION_FOUND;
        }
    }

    @Override
    public final void onDefinitionFetchFailed() {
        progress.finish();
        // On failure it marks the definition unavailable, shows a dialog and posts a SimpleEvent
        // whose source is this listener.
        projectManager.initStatus = InitState.DEFINITION_UNAVAILABLE;

        DialogLauncher.show(new DefinitionUnavailableDialog());
        EventBus.INSTANCE.post(new SimpleEvent(this));
    }
}
