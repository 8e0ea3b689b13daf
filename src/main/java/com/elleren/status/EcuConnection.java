/*
 * Holds the link status that the comms side writes through StatusMonitor and the screens read.
 * Each setter stores its value in a volatile field, so a reader on another thread sees the latest
 * write, and then walks the listener list. Status changes go to onStatusChanged, while a new
 * packet rate goes only to onPollComplete. Listeners read icons, texts and alerts back through the
 * getters during that call.
 */
package com.elleren.status;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.project.persisted.Project;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection and its status as the screens see them. The comms side reports through
 * StatusMonitor; each change is passed on to the registered listeners, on the reporting thread.
 */
public class EcuConnection implements StatusMonitor {
    /**
     * Copy-on-write: each add or remove copies the list, and a running loop keeps walking the
     * snapshot it started with, so a listener may add or remove itself while being notified.
     */
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<StatusListener>();
    private volatile String statusText = "";
    private volatile boolean connecting;
    private volatile boolean online;
    private volatile float packetRate;
    private volatile boolean logging;
    private volatile boolean storageUnavailable;
    private volatile int reconnectCount;

    /** Starts connecting to the ECU; the controller ignores this unless disconnected. */
    public void start() {
        CommService.connect();
    }

    public void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public String getStatusText() {
        return statusText;
    }

    public Drawable getStatusIcon() {
        // Online wins over connecting: with both flags true the online icon is shown, and with
        // neither the offline one.
        int icon = isOnline() ? R.drawable.status_online
                : isConnecting() ? R.drawable.status_connecting : R.drawable.status_offline;
        return ElleRenApplication.getInstance().getResources().getDrawable(icon);
    }

    /** A pulse while connecting, otherwise none. */
    public Animation getStatusAnimation() {
        return isConnecting() ? AnimationUtils.loadAnimation(ElleRenApplication.getInstance(), R.anim.status_connecting) : null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isLogging() {
        return logging;
    }

    public String getAveragePollRate() {
        // Locale.US keeps the decimal point a dot whatever the device language, so 12.345 gives
        // "12.3 /s".
        return String.format(Locale.US, "%.1f /s", packetRate);
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    /** True when the current project holds a parsed main definition. */
    public boolean hasDefinition() {
        Project project = ElleRenApplication.getCurrentProject();
        // Both the provider and its definition must be non-null; a null project counts as no
        // definition.
        return project != null && project.getECUDefinitionProvider() != null
                && project.getECUDefinitionProvider().getDefinition() != null;
    }

    /** Storage is gone, or the loaded project has no definition to work with. */
    public boolean hasAlert() {
        Project project = ElleRenApplication.getCurrentProject();
        // Missing storage raises the alert even with no project loaded; otherwise only a VALID
        // project lacking a definition does, and a null project gives none.
        return storageUnavailable || (project != null && project.getState() == Project.State.VALID && !hasDefinition());
    }

    public void onProjectChanged() {
        // No field changes here; listeners re-read hasDefinition and hasAlert, which depend on the
        // current project.
        notifyStatusChanged();
    }

    @Override
    public void setConnectionStatus(boolean isConnecting, boolean isOnline, String text) {
        connecting = isConnecting;
        online = isOnline;
        // All three fields are set before the listeners are told, so a listener reading them in
        // onStatusChanged sees the new values.
        statusText = text;
        notifyStatusChanged();
    }

    @Override
    public void setPacketRate(float packetsPerSecond) {
        packetRate = packetsPerSecond;
        for (StatusListener listener : listeners) {
            listener.onPollComplete();
        }
    }

    @Override
    public void setLogging(boolean isLogging) {
        logging = isLogging;
        notifyStatusChanged();
    }

    @Override
    public synchronized void onReconnect() {
        reconnectCount++;
        notifyStatusChanged();
    }

    @Override
    public void setStorageUnavailable(boolean unavailable) {
        storageUnavailable = unavailable;
        notifyStatusChanged();
    }

    private void notifyStatusChanged() {
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(this);
        }
    }
}
