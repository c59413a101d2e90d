/*
 * Gives each SDK screen a fixed request code from its enum position.
 */
package com.brabevio.sdk.oversea.core.callback;

/**
 * The request codes the SDK's own screens are started with. They lie clear of the game's codes
 * (0 and 300) and of the Facebook SDK's own, which start at 0xface.
 */
public enum RequestCodeOffset {
    FBShare,
    OneStoreLogin,
    OneStorePay;

    private static final int OFFSET = 0xa000;

    public int toRequestCode() {
        // OneStorePay has ordinal 2, so it gives 0xa002; reordering the constants changes every
        // code.
        return OFFSET + ordinal();
    }
}
