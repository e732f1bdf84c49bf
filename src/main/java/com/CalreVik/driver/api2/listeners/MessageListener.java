/*
 * Callback interface whose one method receives a raw, untyped ArrayList.
 */
package com.CalreVik.driver.api2.listeners;

import java.util.ArrayList;

public interface MessageListener {

    void onMessageReceive(ArrayList list);
    
}
