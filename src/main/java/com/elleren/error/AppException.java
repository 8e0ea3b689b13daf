package com.elleren.error;

/**
 * Base type for all app errors. It is checked, so callers must catch or declare it.
 */
public abstract class AppException extends Exception {
    /**
     * Constructs an AppException without a detail message.
     */
    public AppException() {
        super();
    }

    /**
     * Constructs an AppException with a detail message and a cause.
     *
     * @param message the detail message of the exception
     * @param throwable the exception that caused the issue
     */
    public AppException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Constructs an AppException with a detail message.
     *
     * @param message the detail message of the exception
     */
    public AppException(String message) {
        super(message);
    }

    /**
     * Returns without recording frames, so these exceptions carry an empty stack trace and are
     * cheap to create.
     */
    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
