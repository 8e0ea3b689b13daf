/*
 * Loads the local tune on a separate thread and then pushes it to the controller. run creates a
 * progress listener and stores it in the owner, asks the owner's listener to prepare, and loads
 * the tune through the definition's project. If the listener then reports ready, it starts a write
 * with the owner as callback; otherwise it finishes the progress and clears it.
 */
package com.elleren.project;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.persisted.Project;
import com.elleren.ui.ProgressListenerFactory;
import com.elleren.ui.progress.ProgressListener;

final class TuneLoader extends Thread
{
    final EcuConfig ecuDefinition;
    final String definitionName;
    final ProjectSyncController owner;

    TuneLoader(final ProjectSyncController owner,
               final EcuConfig ecuDefinition,
               final String definitionName)
    {
        this.owner = owner;
        this.ecuDefinition = ecuDefinition;
        this.definitionName = definitionName;
    }

    @Override
    public final void run()
    {
        final ProgressListener progress = ProgressListenerFactory.INSTANCE.createProgressListener();
        owner.progress = progress;

        progress.startStep("Loading tune");
        owner.listener.prepare();
        // The same step listener serves both the local load and the following write.
        final ProgressListener stepProgress = progress.nextStep();
        ecuDefinition.getProject().loadLocalTune(stepProgress);
        if (owner.listener.isReady()) {
            final Project project = ElleRenApplication.getCurrentProject();
            // The definition is looked up again by name in the current project; if none is found,
            // nothing is written and owner.progress stays set.
            final EcuConfig currentDefinition = project.getECUDefinitionProvider().getDefinition(definitionName);
            if (currentDefinition != null) {
                currentDefinition.getProject().startWrite(owner, stepProgress);
            }
        } else {
            owner.progress.finish();
            owner.progress = null;
        }
    }
}
