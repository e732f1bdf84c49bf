/*
 * Checked exception that carries only a message, declared by Loginer's login methods.
 */
package com.CalreVik.driver.api;

public class OldVersionException extends Exception {

    public OldVersionException(String message){
        super(message);
    }
}
