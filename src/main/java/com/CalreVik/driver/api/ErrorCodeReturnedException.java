/*
 * Checked IOException that carries the HTTP status of a failed call, plus an optional API error
 * code and server message. The one-argument constructor leaves the error code at -1, which equals
 * NO_ERROR_CODE, and the message null.
 */
package com.CalreVik.driver.api;

import java.io.IOException;

/**
 * Exception for error post
 */
public class ErrorCodeReturnedException extends IOException {

    public static final int NO_ERROR_CODE = -1;

    private int httpStatusCode;
    private int errorCode = -1;
    private String serverMessage;

    public ErrorCodeReturnedException(int httpStatusCode) {
        super();
        this.httpStatusCode = httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public ErrorCodeReturnedException(int httpStatusCode, int errorCode,
            String message) {
        this(httpStatusCode);
        this.errorCode = errorCode;
        this.serverMessage = message;
    }
}
