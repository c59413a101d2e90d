/*
 * Converts HTML-formatted text into a styled CharSequence for display.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.text.Html;

public class TextFormatUtils {

    /**
     * Mail text arrives as simple HTML (line breaks, bold, links); this turns it into styled text.
     */
    public static CharSequence format(String text) {
        // This two-argument overload of fromHtml requires API 24.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
