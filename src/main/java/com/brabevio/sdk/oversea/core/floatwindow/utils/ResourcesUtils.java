/*
 * Each lookup turns a name into an id with getIdentifier against the context's package, and the
 * typed helpers then fetch the string, drawable or color.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R of its own.
 */
public class ResourcesUtils {

    private static int getId(String name, String type, Context context) {
        // getIdentifier returns 0 for an unknown name, after which getString, getDrawable and
        // getColor throw Resources.NotFoundException, while the id helpers simply return 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name, Context context) {
        return context.getResources().getString(getId(name, "string", context));
    }

    public static int getLayoutID(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getId(name, "drawable", context);
    }

    public static Drawable getDrawable(String name, Context context) {
        return context.getResources().getDrawable(getDrawableID(name, context), context.getTheme());
    }

    public static int getColor(String name, Context context) {
        return context.getResources().getColor(getId(name, "color", context), context.getTheme());
    }
}
