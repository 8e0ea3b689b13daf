/*
 * Relays the end of a tune read from the controller to the controller's current state: success
 * calls onTuneRead, an exception calls onTuneReadFailed with that exception.
 */
package com.elleren.project;

import com.elleren.command.sync.OperationCallback;

final class LoadTuneCallback implements OperationCallback
{
    final ProjectController controller;

    LoadTuneCallback(ProjectController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onComplete()
    {
        controller.state.onTuneRead(controller);
    }

    @Override
    public final void onError(final Exception e)
    {
        controller.state.onTuneReadFailed(controller, e);
    }
}
