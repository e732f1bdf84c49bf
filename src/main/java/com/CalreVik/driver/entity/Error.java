/*
 * Wraps a server error message read from JSON key error_message, with value equality on that
 * message. Two null messages count as equal.
 */
package com.CalreVik.driver.entity;

public class Error {

    @com.google.gson.annotations.SerializedName("error_message")
    private String error;

    public String getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Error error1 = (Error) o;

        return error != null ? error.equals(error1.error) : error1.error == null;
    }

    @Override
    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }

    /**
     * A message "Invalid token" formats as Error{error='Invalid token'}; an unset message gives
     * Error{error='null'}.
     */
    @Override
    public String toString() {
        return "Error{" +
                "error='" + error + '\'' +
                '}';
    }
}
