/*
 * Immutable holder whose four values are fixed at construction; getPermission returns the
 * permission name that was passed in.
 */
package com.brabevio.sdk.oversea.core.permission;

/**
 * A permission the game wants asked for at init, with the text that explains it to the player and
 * whether the game needs it to run.
 */
public class PermissionWrapper {
    private final String permission;
    private final String description;
    private final String usage;
    private final boolean necessary;

    public PermissionWrapper(String permission, String description, String usage, boolean necessary) {
        this.permission = permission;
        this.description = description;
        this.usage = usage;
        this.necessary = necessary;
    }

    public String getPermission() {
        return permission;
    }
}
