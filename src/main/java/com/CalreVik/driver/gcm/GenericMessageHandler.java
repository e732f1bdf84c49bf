/*
 * Declares an empty class with no fields or methods.
 */
package com.CalreVik.driver.gcm;

public class GenericMessageHandler {
}
