/*
 * A notice whose only field is its title, read-only after parsing.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A notice; its title is URL-encoded.
 */
public class NoticeData {
    private String title;

    public String getTitle() {
        return title;
    }
}
