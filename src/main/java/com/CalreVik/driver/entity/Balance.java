/*
 * Read-only holder for a balance read from the JSON key current_balance. Equality, hashing and
 * toString all derive from that single double, and no setter exists.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public final class Balance {

    // Objects
    //============================================================================================================
    // Data Holders
    @SerializedName("current_balance")
    private double balance;

    // Methods
    //============================================================================================================

    // Overrides
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Balance balance1 = (Balance) o;

        //noinspection SimplifiableIfStatement
        //noinspection RedundantIfStatement
        if (Double.compare(balance1.balance, balance) != 0) {
            return false;
        }

        return true;

    }

    @Override
    public int hashCode() {
        // Folds the 64 raw bits into 32 by XOR of the high and low halves, as Double.hashCode
        // does; for 0.0 the bits are all zero and the hash is 0.
        final long temp = Double.doubleToLongBits(balance);
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "Balance{" +
                "balance=" + balance +
                '}';
    }

    // Delegates
    //============================================================================================================


    public double getBalance() {
        return balance;
    }
}
