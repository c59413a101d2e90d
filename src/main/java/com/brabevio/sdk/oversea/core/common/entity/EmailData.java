/*
 * A mail list entry whose fields have only getters, so its values come from the parsed reply;
 * EmailListDialog passes lists of these to EmailAdapter.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * One row of the mail list; status 0 unread, 1 read. The title is URL-encoded.
 */
public class EmailData {
    private int id;
    private String title;
    private String times;
    private int status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTimes() {
        return times;
    }

    public int getStatus() {
        return status;
    }
}
