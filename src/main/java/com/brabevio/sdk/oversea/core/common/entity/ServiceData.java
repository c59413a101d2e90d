/*
 * A row of the support list, read-only after parsing. add_time and re_time stay as the server's
 * text, and status is an int that stays 0 when it is not set.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A support question in the list; status 0 unhandled, 1 in progress, 2 answered.
 */
public class ServiceData {
    private int id;
    private String title;
    private int status;
    private String add_time;
    private String re_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getRe_time() {
        return re_time;
    }
}
