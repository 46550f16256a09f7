/*
 * Unchecked exception that carries a server error message or wraps another failure as its cause.
 */
package com.sellano.bensbargains.communication.exceptions;

public class ApiException extends RuntimeException {
    private static final long serialVersionUID = -7578529437970475705L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
