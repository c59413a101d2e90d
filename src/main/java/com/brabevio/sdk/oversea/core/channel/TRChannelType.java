/*
 * Picks where a tracking event goes: one tracker, or all of them.
 */
package com.brabevio.sdk.oversea.core.channel;

/**
 * Which tracker an event goes to: AllChannel is every one.
 */
public enum TRChannelType {
    AllChannel,
    Facebook,
    Kochava
}
