package com.elleren.comms.service;

import com.elleren.ElleRenApplication;
import com.elleren.command.SignatureQuery;
import com.elleren.comms.CommsWorker;
import com.elleren.comms.link.ByteStreamConnection;
import com.elleren.comms.link.CommsSettings;
import com.elleren.debuglog.DebugLog;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.SignatureEvent;
import com.elleren.status.StatusMonitor;

/**
 * The states of CommController. A connection goes CONNECTING (link start) → QUERYING_SIGNATURE →
 * CHECKING_PROJECT (SignatureEvent, answered by the project's BooleanEvent) → SYNCING → ONLINE
 * (poller running). A lost link goes to RECONNECT_ATTEMPT, which starts the link again every
 * RETRY_DELAY ms and then takes the same path. Callbacks a state does not expect are ignored.
 */
enum ConnectionState {
    DISCONNECTED("Disconnected") {
        @Override
        void enter(CommController c) {
            teardown(c);
        }
    },
    CONNECTING("Connecting") {
        @Override
        void enter(CommController c) {
            startLink(c);
        }

        @Override
        void onConnectionEvent(boolean connected) {
            if (connected) {
                goOnline();
            } else {
                controller().enterState(DISCONNECTED);
            }
        }
    },
    QUERYING_SIGNATURE("Reading ECU signature") {
        @Override
        void enter(CommController c) {
            // The comms thread publishes its handler when its looper is ready, so the query is
            // queued on the first tick.
            c.scheduleTick(QUERY_DELAY);
        }

        @Override
        void onTick(CommController c) {
            signatureQuery = new SignatureQuery(c.eventBridge);
            ElleRenApplication.queueSequence(signatureQuery);
        }

        @Override
        void onFinished() {
            controller().enterState(CHECKING_PROJECT);
            EventBus.INSTANCE.post(new SignatureEvent(controller(), signatureQuery.getSignature()));
        }

        @Override
        void onLoadError() {
            controller().enterState(DISCONNECTING);
        }
    },
    CHECKING_PROJECT("Checking project") {
        @Override
        void onValueChanged(boolean definitionMatch) {
            if (definitionMatch) {
                controller().enterState(SYNCING);
                ElleRenApplication.getCurrentProject().getTuneManager().syncAllDevices();
            } else {
                ElleRenApplication.getProjectManager().sendSelectProjectAction();
            }
        }
    },
    SYNCING("Synchronising") {
        @Override
        void release() {
            CommController c = controller();
            c.enterState(ONLINE);
            startPolling(c);
        }

        @Override
        void onError() {
            controller().enterState(DISCONNECTING);
        }
    },
    ONLINE("Online") {
        @Override
        void enter(CommController c) {
            if (c.serviceControl != null && c.serviceControl.isLogging()) {
                c.serviceControl.goOnline();
            }
        }

        /**
         * A tune load or write takes the link: polling pauses until release.
         */
        @Override
        void prepare() {
            stopPolling(controller());
        }

        @Override
        void release() {
            startPolling(controller());
        }

        @Override
        boolean isReady() {
            return true;
        }
    },
    DISCONNECTING("Disconnecting") {
        @Override
        void enter(CommController c) {
            teardown(c);
            // Not every link reports its close, so the tick finishes the disconnect.
            c.scheduleTick(QUERY_DELAY);
        }

        @Override
        void onTick(CommController c) {
            c.enterState(DISCONNECTED);
        }
    },
    RECONNECT_ATTEMPT("Reconnecting") {
        @Override
        void enter(CommController c) {
            teardown(c);
            StatusMonitor monitor = ElleRenApplication.getStatusMonitor();
            if (monitor != null) {
                monitor.onReconnect();
            }
            c.scheduleTick(RETRY_DELAY);
        }

        @Override
        void onTick(CommController c) {
            if (c.ecuConnection == null) {
                startLink(c);
            }
        }

        /**
         * The close that this state's own teardown reports.
         */
        @Override
        void onDisconnected() {
        }

        @Override
        void onConnectionEvent(boolean connected) {
            if (connected) {
                goOnline();
            } else {
                controller().ecuConnection = null;
                controller().scheduleTick(RETRY_DELAY);
            }
        }
    },
    SHUTDOWN("Stopped") {
        @Override
        void enter(CommController c) {
            teardown(c);
        }
    };

    static final int QUERY_DELAY = 500;
    static final int RETRY_DELAY = 2000;

    /**
     * The signature query of the current connection.
     */
    static SignatureQuery signatureQuery;

    private final String statusText;

    ConnectionState(String statusText) {
        this.statusText = statusText;
    }

    static CommController controller() {
        return CommController.INSTANCE;
    }

    void enter(CommController c) {
    }

    void updateStatus(StatusMonitor monitor) {
        monitor.setConnectionStatus(this == CONNECTING || this == RECONNECT_ATTEMPT,
                this != DISCONNECTED && this != CONNECTING && this != DISCONNECTING
                        && this != RECONNECT_ATTEMPT && this != SHUTDOWN, statusText);
    }

    /**
     * Drops the link of an online state and starts it again.
     */
    void requestReconnect() {
        if (controller().isOnline() && this != SHUTDOWN) {
            controller().enterState(RECONNECT_ATTEMPT);
        }
    }

    void onTick(CommController c) {
    }

    void onConnectionEvent(boolean connected) {
    }

    /**
     * The link reported that it was lost.
     */
    void onCommsError() {
        requestReconnect();
    }

    /**
     * The link reported that it closed. Under an online state that is a loss, as for a TCP link
     * found closed, so the link reconnects whatever its type.
     */
    void onDisconnected() {
        if (controller().isOnline() && this != SHUTDOWN) {
            requestReconnect();
        } else {
            controller().enterState(DISCONNECTED);
        }
    }

    void onValueChanged(boolean definitionMatch) {
    }

    void onError() {
    }

    /**
     * Called on the comms thread when a sequence ends early; a closed link is reported as lost.
     */
    void onComplete() {
        CommController c = controller();
        if (c.isOnline() && this != SHUTDOWN && c.ecuConnection != null && !c.ecuConnection.isConnected()) {
            c.stateHandler.sendEmptyMessage(3);
        }
    }

    void onLoadError() {
    }

    void release() {
    }

    void prepare() {
    }

    boolean isReady() {
        return false;
    }

    void onFinished() {
    }

    /**
     * Starts the link chosen by the connection settings; its outcome arrives as a connection event.
     */
    static void startLink(CommController c) {
        ByteStreamConnection link = CommsSettings.INSTANCE.getConnection();
        if (link == null || !link.isUsable()) {
            DebugLog.getInstance().debug("No usable connection");
            c.enterState(DISCONNECTED);
            return;
        }
        c.ecuConnection = link;
        link.start(c.stateHandler);
    }

    /**
     * The link is up: start the comms thread and read the signature.
     */
    static void goOnline() {
        CommController c = controller();
        c.connector = new CommsWorker(c.ecuConnection, c.eventBridge);
        c.enterState(QUERYING_SIGNATURE);
    }

    static void startPolling(CommController c) {
        stopPolling(c);
        c.startPoller();
    }

    static void stopPolling(CommController c) {
        if (c.poller != null) {
            c.poller.stop();
            c.poller = null;
        }
    }

    /**
     * Stops polling, the comms thread and the link.
     */
    static void teardown(CommController c) {
        stopPolling(c);
        if (c.connector != null) {
            c.connector.stop();
            c.connector = null;
        }
        if (c.ecuConnection != null) {
            c.ecuConnection.stop();
            c.ecuConnection = null;
            if (c.serviceControl != null && c.serviceControl.isLogging()) {
                c.serviceControl.goOffline();
            }
        }
    }
}
