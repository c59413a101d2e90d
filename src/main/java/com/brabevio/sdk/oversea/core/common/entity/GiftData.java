/*
 * A gift pack from the server, read-only after parsing. Every field, the status included, is kept
 * as a string, so compare re_status with "0", not with 0.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A gift pack; re_status "0" until it is received.
 */
public class GiftData {
    private String id;
    private String re_status;
    private String pack_name;
    private String pack_contact;

    public String getId() {
        return id;
    }

    public String getRe_status() {
        return re_status;
    }

    public String getPack_name() {
        return pack_name;
    }

    public String getPack_contact() {
        return pack_contact;
    }
}
