/*
 * Error that carries a numeric code beside its message.
 */
package com.elleren.error;

public final class ErrorCodeException extends AppException {
    private int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
