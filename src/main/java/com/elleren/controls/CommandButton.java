package com.elleren.controls;

import com.elleren.ecu.ControllerCommand;

/**
 * A form button running a command of the definition. Mode 1 runs it always, 2 only while active,
 * 3 only while inactive; the definition names no condition, so a button is always-run and active.
 */
public final class CommandButton {

    public static final int ALWAYS = 1;

    private final ControllerCommand command;

    public CommandButton(ControllerCommand command) {
        this.command = command;
    }

    public int getMode() {
        return ALWAYS;
    }

    public boolean isActive() {
        return true;
    }

    public ControllerCommand getCommand() {
        return command;
    }
}
