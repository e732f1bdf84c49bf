/*
 * Describes one surge period as a start time, an end time, display text for each, and a rate. All
 * five are kept as Strings with no parsing or range checks. The class is Serializable, so an
 * instance can be passed whole.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

public class SurgeFares implements Serializable {
    private String end_time;
    private String end_time_text;
    /**
     * The rate is text; turning it into a number is left to the caller.
     */
    private String rate;
    private String start_time;
    private String start_time_text;

    public String getEnd_time() {
        return this.end_time;
    }

    public String getEnd_time_text() {
        return this.end_time_text;
    }

    public String getRate() {
        return this.rate;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public String getStart_time_text() {
        return this.start_time_text;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEnd_time_text(String end_time_text) {
        this.end_time_text = end_time_text;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStart_time_text(String start_time_text) {
        this.start_time_text = start_time_text;
    }
}
