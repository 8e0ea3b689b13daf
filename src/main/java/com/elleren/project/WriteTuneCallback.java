/*
 * Relays the end of a tune write to the controller's current state: success calls onTuneWritten,
 * an exception calls onTuneWriteFailed with that exception.
 */
package com.elleren.project;

import com.elleren.command.sync.OperationCallback;

final class WriteTuneCallback implements OperationCallback
{
    final ProjectController controller;

    WriteTuneCallback(ProjectController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onComplete()
    {
        controller.state.onTuneWritten(controller);
    }

    @Override
    public final void onError(Exception e)
    {
        controller.state.onTuneWriteFailed(controller, e);
    }
}
