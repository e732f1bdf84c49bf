/*
 * Unchecked error type, thrown by the registration code for username rejections, that passes each
 * of its four constructors straight to RuntimeException.
 */
package com.CalreVik.driver.api;

public class BaseError extends RuntimeException {
    public BaseError() {
        super();
    }

    public BaseError(String detailMessage) {
        super(detailMessage);
    }

    public BaseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseError(Throwable throwable) {
        super(throwable);
    }
}
