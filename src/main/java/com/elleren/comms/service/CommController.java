/*
 * Holds the current ConnectionState and hands every input to it. Public calls such as connect,
 * disconnect and requestReconnect reach the state directly; bus events and tune-load steps arrive
 * through ControllerEventBridge, and delayed ticks arrive through DelayedHandler. enterState
 * switches the state, runs its enter hook and pushes status to the StatusMonitor. The link,
 * worker, poller and service are kept in package fields beside the state.
 */
package com.elleren.comms.service;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.comms.CommsWorker;
import com.elleren.comms.EcuPoller;
import com.elleren.comms.PollRateListener;
import com.elleren.comms.link.ByteStreamConnection;
import com.elleren.project.TuneLoadSteps;
import com.elleren.status.StatusMonitor;

/**
 * Runs the connection state machine of the comms service.
 */
public enum CommController implements PollRateListener {
	/**
	 * Enum singleton: its constructor runs once and enters DISCONNECTED before any service is
	 * attached.
	 */
	INSTANCE;
	
    static final String TAG = CommController.class.getName();
	    
    private DelayedHandler handler = new DelayedHandler(this);
	StateHandler stateHandler = new StateHandler(this);

    CommsWorker connector;
    ByteStreamConnection ecuConnection;
    EcuPoller poller;
    ServiceControl serviceControl;

    ConnectionState state;
    /**
     * Listener for events from other components
     */
    ControllerEventBridge eventBridge = new ControllerEventBridge(this);

    /**
     * Receives the current state and the packet rate.
     */
    private StatusMonitor statusMonitor = ElleRenApplication.getStatusMonitor();

    public final TuneLoadSteps getProjectListener() {
        return eventBridge;
    }

    CommController() {
        enterState(ConnectionState.DISCONNECTED);
    }

    public final void connect() {
        // Only starts from DISCONNECTED, so repeated calls while connecting or online do nothing.
        if (state == ConnectionState.DISCONNECTED) {
            enterState(ConnectionState.CONNECTING);
        }
    }

    public final void disconnect() {
        // Ignored unless connecting or online, so it has no effect from DISCONNECTED or
        // DISCONNECTING.
        if (isConnecting() || isOnline()) {
            enterState(ConnectionState.DISCONNECTING);
        }
    }

    public final void refreshStatus() {
        updateStatus();
    }

    /**
     * For achieving state transitions
     * @param nextState
     */
    void enterState(ConnectionState nextState) {
        Log.d(TAG, "enter state " + nextState.name());
        // Re-entering the same state skips this update but still runs the enter hook, and the
        // monitor update below runs in either case.
        if (state != nextState) {
            state = nextState;
            updateStatus();
        }
        else {
            state = nextState;
        }
        state.enter(this);
        if (statusMonitor!= null) {
            state.updateStatus(statusMonitor);
        }
    }

    final void scheduleTick(int delay) {
        // Message code 0 is ignored by DelayedHandler, which turns each message into state.onTick;
        // the delay is in ms, and each call queues one more tick.
        handler.sendEmptyMessageDelayed(0, delay);
    }

    public final void requestReconnect() {
        state.requestReconnect();
    }

    @Override
    public final void onPollRate(float packetsPerSecond) {
        if (statusMonitor!= null) {
            statusMonitor.setPacketRate(packetsPerSecond);
        }
    }

    private void updateStatus() {
        if (statusMonitor!= null) {
            state.updateStatus(statusMonitor);
        }
    }

    /**
     * Creates and starts the poller for the current project's ECU definition.
     */
    void startPoller() {
        // Needs a current project; the poller reports its rate back through onPollRate.
        poller = new EcuPoller(ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getConfigs());
        poller.setListener(this);
        poller.start();
    }
  	
	public final void attachService(ServiceControl service) {
		serviceControl = service;
        // Attaching a service always resets the machine to DISCONNECTED.
        enterState(ConnectionState.DISCONNECTED);
	}
	
	/**
	 * Called when the service is about to be destroyed.
	 */
	public final void shutdown() {
        // Cleared before SHUTDOWN is entered, so that state's enter hook already sees no service.
        serviceControl = null;
        enterState(ConnectionState.SHUTDOWN);
        if (connector != null) {
            connector.stop();
        }
	}

	
	public final boolean isOnline() {
		// True for every state outside the four listed, SHUTDOWN included.
		return (state != ConnectionState.CONNECTING &&
                state != ConnectionState.DISCONNECTING &&
                state != ConnectionState.DISCONNECTED &&
                state != ConnectionState.RECONNECT_ATTEMPT);
	}
	
	public final boolean isConnecting() {
		return (state == ConnectionState.CONNECTING);
	}
}
