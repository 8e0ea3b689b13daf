/*
 * Retry and abort choices from the definition error dialog. Retry starts a fresh fetch with the
 * same signature, progress display and listener, after resetting progress to zero. Abort reports
 * the fetch as failed.
 */
package com.elleren.project;

import com.elleren.project.dialog.DefinitionRetryListener;

final class FetchDefinitionAction implements DefinitionRetryListener {
    final DefinitionLoadTask owner;

    FetchDefinitionAction(DefinitionLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.progress.setProgress(0);
        owner.cache.fetchDefinition(owner.signature, owner.progress, owner.listener);
    }

    @Override
    public final void abort() {
        owner.listener.onDefinitionFetchFailed();
    }
}
