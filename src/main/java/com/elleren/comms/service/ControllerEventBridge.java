/*
 * Lets CommController receive bus events and tune-load steps. It registers for boolean, error and
 * simple events in its constructor. Every callback except onEvent only forwards to the
 * controller's current state, so the effect depends on the state at the time of the call. onEvent
 * instead stops the live link and forces DISCONNECTED.
 */
package com.elleren.comms.service;

import com.elleren.command.CommandListener;
import com.elleren.comms.CommsListener;
import com.elleren.error.CompositeException;
import com.elleren.eventbus.BooleanEvent;
import com.elleren.eventbus.BooleanListener;
import com.elleren.eventbus.ErrorEvent;
import com.elleren.eventbus.ErrorListener;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.SimpleEvent;
import com.elleren.eventbus.SimpleListener;
import com.elleren.project.TuneLoadSteps;

/**
 * Registers on the event bus and forwards events from it and from other
 * components to the controller's current state.
 */
final class ControllerEventBridge implements
        CommandListener, CommsListener, SimpleListener, BooleanListener, ErrorListener, TuneLoadSteps
{
	final CommController controller;

	ControllerEventBridge(CommController controller) {
        this.controller = controller;
		// Registered in the constructor, which CommController runs while building its fields.
		EventBus.INSTANCE.register(BooleanEvent.class, this);
		EventBus.INSTANCE.register(ErrorEvent.class, this);
		EventBus.INSTANCE.register(SimpleEvent.class, this);
    }

    @Override
    public final void onValueChanged(boolean next) {
    	controller.state.onValueChanged(next);
    }
    
    @Override
    public final void onError() {
    	controller.state.onError();
    }

    @Override
    public final void onEvent() {
        if (controller.ecuConnection != null) {
    		// Forcefully close the connection
    		controller.ecuConnection.stop();
    	}
        // Entered even when already DISCONNECTED, which runs that state's enter hook again.
        controller.enterState(ConnectionState.DISCONNECTED);
    }

    @Override
    public final void onComplete() {
        controller.state.onComplete();
	}

    @Override
    public final void onError(CompositeException ex) {
    	// The exception is not passed on; the state learns only that the load failed.
    	controller.state.onLoadError();
	}

    @Override
    public final void release() {
    	controller.state.release(); 
	}
    
    @Override
    public final void prepare() {
        controller.state.prepare();
	}

    @Override
    public final boolean isReady() {
        return controller.state.isReady();
    }

    @Override
    public final void onSequenceComplete() {
        controller.state.onFinished();
    }
}
