/*
 * Serializable set of corporate driver and cab fields, with registration read from JSON key
 * registration_number. It declares no methods, so its fields are reached only through
 * reflection-based mechanisms such as Gson or Java serialization.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

public class CorporateDriver implements Serializable {

    private int id;
    private String name;
    private String email;
    private String phone;
    private long cabId;
    private String car;
    @com.google.gson.annotations.SerializedName("registration_number")
    private String registration;
    private String cabType;
    private int smsBased;
    private int inactive;
}
