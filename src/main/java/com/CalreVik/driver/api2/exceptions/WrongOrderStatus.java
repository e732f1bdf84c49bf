/*
 * Unchecked BaseError subtype with no fields of its own; each of its four constructors hands
 * message and cause to the parent unchanged.
 */
package com.CalreVik.driver.api2.exceptions;

public class WrongOrderStatus extends BaseError {
    public WrongOrderStatus() {
    }

    public WrongOrderStatus(final String message) {
        super(message);
    }

    public WrongOrderStatus(final String message, final Throwable cause) {
        super(message, cause);
    }

    public WrongOrderStatus(final Throwable cause) {
        super(cause);
    }
}
