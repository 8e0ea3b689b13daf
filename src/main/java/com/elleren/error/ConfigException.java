/*
 * Configuration error with a message and the exception that caused it.
 */
package com.elleren.error;

public final class ConfigException extends AppException {
    public ConfigException(String message, Exception cause) {
        super(message, cause);
    }
}
