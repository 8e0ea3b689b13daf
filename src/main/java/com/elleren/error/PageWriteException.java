package com.elleren.error;

/**
 * ErrorHandler has no branch for this type, so handle() drops it without feedback.
 */
public final class ParseException2 extends AppException {
    public ParseException2(String message, Throwable throwable) {
        super(message, throwable);
    }
}
