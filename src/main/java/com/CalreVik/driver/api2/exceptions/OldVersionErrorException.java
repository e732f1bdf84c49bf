/*
 * Unchecked BaseError that also carries a URL string, set once at construction and read back
 * through getUrl.
 */
package com.CalreVik.driver.api2.exceptions;

public class OldVersionErrorException extends BaseError {
    private final String url;

    public OldVersionErrorException(final String url, final String message) {
        super(message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
