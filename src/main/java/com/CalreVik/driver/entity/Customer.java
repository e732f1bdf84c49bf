package com.CalreVik.driver.entity;

/**
 * The passenger of an order. Nothing is read from it yet.
 */
public class Customer {

    public Customer() {
    }
}
