/*
 * Callback interface with one method that receives a new boxed Integer value.
 */
package com.CalreVik.driver.api2.listeners;

public interface NumberOfJobsListener {
    void onNumberOfJobsChanged(Integer newValue);
}
