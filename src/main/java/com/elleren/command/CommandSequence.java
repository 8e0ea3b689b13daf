/*
 * Runs an ordered list of commands one step at a time. A caller takes the request from
 * createPacket and the timeout from getCurrentTimeout, then passes the reply to handleResponse or
 * a failure to onInvalidResponse. It then calls advance to learn whether to send again. A failure
 * restarts from the first command and counts a repeat. The listener hears about completion or
 * exhausted repeats on the main thread.
 */
package com.elleren.command;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elleren.command.base.Command;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.ErrorCodeException;
import com.elleren.protocol.Packet;
import com.elleren.protocol.PacketFactory;
import com.elleren.protocol.PacketHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandSequence {
    private static final String TAG = CommandSequence.class.getName();
    protected EcuConfig controller;
    protected CommandListener listener;
    /**
     * Package-private so ErrorNotifier can read it; it gathers failures across retries until reset
     * clears it.
     */
    List<ErrorCodeException> errors;
    protected boolean responseError;
    protected int repeatCount;
    private List<Command> commands = new ArrayList<>();
    private int stepIndex;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * calls advance.
     */
    private Handler handler;

    public CommandSequence(CommandListener listener, EcuConfig controller) {
        this.listener = listener;
        this.controller = controller;
        this.handler = new Handler(Looper.getMainLooper());
        this.errors = new ArrayList<>();
    }

    protected final void addCommand(Command command) {
        commands.add(command);
    }

    public final void reset() {
        stepIndex = 0;
        repeatCount = 0;
        responseError = false;

        // Needs at least one command. Only the first is reset here because advance resets each
        // later command as it is reached.
        commands.get(0).reset();
        errors.clear();
    }

    public final Packet createPacket() {
        byte[] commandData = commands.get(stepIndex).getRequest();
        return commandData != null ? PacketFactory.create(commandData, getProtocol()) : null;
    }

    public final int getCurrentTimeout() {
        return commands.get(stepIndex).getTimeout();
    }

    public final void onInvalidResponse(Exception error) {
        Log.d(TAG, "onInvalidResponse");

        responseError = true;
        // error must be an ErrorCodeException, or this cast throws ClassCastException.
        errors.add((ErrorCodeException) error);
    }

    public final boolean isComplete() {
        return repeatCount >= getRepeatLimit();
    }

    /**
     * Returns true when the sequence wants another request. With three commands and no errors,
     * finishing command 2 makes stepIndex 3, wraps it to 0, posts the completion and returns
     * false.
     */
    public final boolean advance() {
        if (responseError) {
            responseError = false;
            stepIndex = 0;
            commands.get(stepIndex).reset();
            repeatCount++;

            // With the default limit of 10, the tenth failure posts the error report.
            if (repeatCount == getRepeatLimit()) {
                if (listener != null) {
                    handler.post(new ErrorNotifier(this));
                    return false;
                }
            } else {
                return true;
            }
        } else if (commands.get(stepIndex).hasMore()) {
            return true;
        } else {
            stepIndex++;

            if (stepIndex == commands.size()) {
                stepIndex = 0;

                if (listener != null) {
                    handler.post(new CompletionNotifier(this));
                    return false;
                }
            } else {
                commands.get(stepIndex).reset();
                return true;
            }
        }

        // Reached only with a null listener, after the sequence finished or ran out of repeats;
        // nothing is reported.
        return false;
    }

    protected int getRepeatLimit() {
        return 10;
    }

    public PacketHeader getProtocol() {
        return PacketHeader.dtaHeader();
    }

    public final void handleResponse(Packet packet) {
        if (packet.getData() != null) {
            byte[] responseBytes = packet.getData();
            commands.get(stepIndex).handleResponse(responseBytes);
        }

        if (controller != null) {
            controller.isConnected();
        }
    }
}
