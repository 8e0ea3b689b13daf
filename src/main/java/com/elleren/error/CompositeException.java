/*
 * Groups error-code exceptions; the message is the prefix followed by every message with no
 * separator.
 */
package com.elleren.error;

import java.util.List;

public final class CompositeException extends AppException {
    private List<ErrorCodeException> errors;

    public CompositeException(List<ErrorCodeException> errors) {
        this.errors = errors;
    }

    @Override
    public final String getMessage() {
        StringBuilder builder = new StringBuilder();

        builder.append("error codes: ");

        // Example: messages A and B give error codes: AB; an empty list gives only the prefix.
        for (ErrorCodeException e : errors) {
            builder.append(e.getMessage());
        }

        return builder.toString();
    }
}
