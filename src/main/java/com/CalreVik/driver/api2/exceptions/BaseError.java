/*
 * Root of these errors; extending RuntimeException keeps them unchecked, and each constructor
 * forwards message and cause unchanged.
 */
package com.CalreVik.driver.api2.exceptions;

public class BaseError extends RuntimeException {
    public BaseError() {
    }

    public BaseError(final String message) {
        super(message);
    }

    public BaseError(final String message, final Throwable cause) {
        super(message, cause);
    }

    public BaseError(final Throwable cause) {
        super(cause);
    }
}
