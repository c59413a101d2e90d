/*
 * Static fields that any code may change at run time; the values here are only their initial
 * defaults.
 */
package com.brabevio.sdk.oversea.core.config;

/**
 * Switches of the SDK. facebookEnabled and googleEnabled (1 on) show those login buttons; mode 3
 * hands the login to the game only when the welcome-back dialog closes.
 */
public class SdkConfig {
    public static int facebookEnabled = 1;
    public static int googleEnabled = 0;
    public static int mode = 3;
}
