/*
 * Processing error with a message and the throwable that caused it.
 */
package com.elleren.error;

public final class ProcessingException extends AppException {
    public ProcessingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
