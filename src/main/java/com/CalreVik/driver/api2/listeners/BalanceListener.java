/*
 * Callback interface with one method that receives a balance as a double.
 */
package com.CalreVik.driver.api2.listeners;

public interface BalanceListener {
    void onBalanceAvailable(double balance);
}
