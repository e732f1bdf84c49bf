/*
 * Keeps one surcharge's name, place name, annotation, amount, currency and four image sizes, all
 * filled through setters; only name and amount can be read back.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

/**
 * One surcharge of a fare type (airport tax, location surcharge, ...) with its annotation image.
 * Serializable, because lists of it travel in Intents.
 */
public class Surcharges implements Serializable {

    /**
     * Every field stays null or 0 until its setter runs, because the constructor sets none.
     */
    private String name;
    private String location_name;
    private String annotation;
    /**
     * An int, so a fractional amount cannot be held here.
     */
    private int amount;
    private String currency;
    private String large;
    private String medium;
    private String small;
    private String thumb;

    public Surcharges() {
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
