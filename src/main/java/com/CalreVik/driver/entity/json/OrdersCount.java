/*
 * Holds three job counts exposed only through getters; nothing here assigns them, so each reads 0
 * unless filled in from outside.
 */
package com.CalreVik.driver.entity.json;

public class OrdersCount {

    private int my_jobs_cnt;

    private int future_cnt;

    private int within_12_hours_cnt;

    public int getFuture_cnt() {
        return future_cnt;
    }

    public int getMy_jobs_cnt() {
        return my_jobs_cnt;
    }

    public int getWithin_12_hours_cnt() {
        return within_12_hours_cnt;
    }

}
