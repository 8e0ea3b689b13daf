/*
 * Data error with a message and the exception that caused it.
 */
package com.elleren.error;

public final class DataException extends AppException {
    public DataException(String message, Exception cause) {
        super(message, cause);
    }
}
