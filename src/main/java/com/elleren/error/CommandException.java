/*
 * Error that carries the command it concerns, with no detail message.
 */
package com.elleren.error;

public final class CommandException extends AppException {
    private String command;

    public CommandException(String command) {
        this.command = command;
    }

    public final String getCommand() {
        return command;
    }
}
