/*
 * Holds one log entry: a row id, an id, a version, an activity, a message, data, a creation time
 * and an int sent value. The class has no setters, so the single constructor fixes every value.
 */
package com.CalreVik.driver.entity;

public class MyLog {

    private String id_row;
    private String id;
    private String ver;
    private String activity;
    private String message;
    private String data;
    private String created;
    /**
     * sent is an int, while every other field is a String, including created.
     */
    private int sent;

    public MyLog(String id_row, String id, String ver, String activity, String message, String data, String created, int sent) {
        this.id_row = id_row;
        this.id = id;
        this.ver = ver;
        this.activity = activity;
        this.message = message;
        this.data = data;
        this.created = created;
        this.sent = sent;
    }

    public String getActivity() {
        return activity;
    }

    public String getCreated() {
        return created;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getId_row() {
        return id_row;
    }

    public String getMessage() {
        return message;
    }

    public int getSent() {
        return sent;
    }

    public String getVer() {
        return ver;
    }
}
