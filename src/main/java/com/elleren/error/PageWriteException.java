/*
 * Page write error with a message and the throwable that caused it.
 */
package com.elleren.error;

public final class PageWriteException extends AppException {
    public PageWriteException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
