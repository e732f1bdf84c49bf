/*
 * Unchecked BaseError subtype with no state of its own; each constructor forwards message and
 * cause to the parent.
 */
package com.CalreVik.driver.api2.exceptions;

public class NotFound extends BaseError {
    public NotFound() {
    }

    public NotFound(final String message) {
        super(message);
    }

    public NotFound(final String message, final Throwable cause) {
        super(message, cause);
    }

    public NotFound(final Throwable cause) {
        super(cause);
    }
}
