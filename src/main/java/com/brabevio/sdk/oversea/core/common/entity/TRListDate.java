/*
 * Each row carries all three columns; DateListType chooses which of country, number or
 * communication a list shows.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A row of a DateListAdapter.
 */
public class TRListDate {
    private String country;
    private int number;
    private String communication;

    public String getCountry() {
        return country;
    }

    public int getNumber() {
        return number;
    }

    public String getCommunication() {
        return communication;
    }
}
