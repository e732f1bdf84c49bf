/*
 * Unchecked error in the BaseError family; its four constructors pass message and cause straight
 * to the parent.
 */
package com.CalreVik.driver.api2.exceptions;

public class AlreadyRated extends BaseError {
    public AlreadyRated() {
    }

    public AlreadyRated(final String message) {
        super(message);
    }

    public AlreadyRated(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AlreadyRated(final Throwable cause) {
        super(cause);
    }
}
