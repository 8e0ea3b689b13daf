package com.elleren.controls;

import com.elleren.ecu.ControllerCommand;

/**
 * A form button running a command of the definition. Mode 1 runs it always, 2 only while active,
 * 3 only while inactive; the definition names no condition, so a button is always-run and active.
 */
public final class CommandButton {

    public static final int ALWAYS = 1;

    private final ControllerCommand command;

    private final int mode = ALWAYS;

    private final boolean active = true;

    public CommandButton(ControllerCommand command) {
        this.command = command;
    }

    public int getMode() {
        return mode;
    }

    public boolean isActive() {
        return active;
    }

    public ControllerCommand getCommand() {
        return command;
    }
}
