/*
 * I/O error with a message and the exception that caused it.
 */
package com.elleren.error;

public final class IoException extends AppException {
    public IoException(String message, Exception cause) {
        super(message, cause);
    }
}
