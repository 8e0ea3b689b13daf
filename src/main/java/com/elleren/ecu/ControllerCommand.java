package com.elleren.ecu;

/**
 * A named command of the definition and the command string sent to the controller.
 */
public final class ControllerCommand {
    private final String name;
    private final String command;

    public ControllerCommand(String name, String command) {
        this.name = name;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }
}
