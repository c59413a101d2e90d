/*
 * Plain int constants rather than an enum, so any int can be passed where a column type is
 * expected.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.widget;

/**
 * The columns a DateListAdapter shows.
 */
public class DateListType {
    public static final int TYPE_COUNTRY = 1;
    public static final int TYPE_COUNTRY_NUMBER = 2;
    public static final int TYPE_COMMUNICATION = 3;
}
