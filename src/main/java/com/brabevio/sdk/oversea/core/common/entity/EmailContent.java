/*
 * Fields have only getters, so their values come from a parsed server reply.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A mail's URL-encoded body and send time.
 */
public class EmailContent {
    private String content;
    private String times;

    public String getContent() {
        return content;
    }

    public String getTimes() {
        return times;
    }
}
