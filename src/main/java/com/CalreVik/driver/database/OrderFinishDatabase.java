/*
 * Has no members; as shown, it holds no state and does nothing.
 */
package com.CalreVik.driver.database;

public class OrderFinishDatabase {
}
