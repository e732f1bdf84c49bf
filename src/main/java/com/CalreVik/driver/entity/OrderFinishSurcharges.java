/*
 * Keeps a surcharge's name and whole-number amount, set one at a time, and compares instances by
 * both fields.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

/**
 * One surcharge charged on a finished trip (element of "act_surcharges").
 */
public class OrderFinishSurcharges implements Serializable {

    private String name;
    private int amount;

    public OrderFinishSurcharges() {
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to an instance of this exact class with the same amount and name; two null
        // names count as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderFinishSurcharges that = (OrderFinishSurcharges) o;

        if (amount != that.amount) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Example: a null name with amount 5 gives 31*0+5 = 5; equals uses the same two fields, so
        // the two stay consistent.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + amount;
        return result;
    }
}
