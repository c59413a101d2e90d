/*
 * Builds the same string from a parameter map whatever the map's iteration order; an empty map
 * gives "".
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The text a request's sign is made from: key=value pairs sorted by key and joined with '&'. A
 * null value counts as empty.
 */
public class ParamBuilder {

    public String build(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // A TreeMap sorts keys in case-sensitive String order, so {b=2, a=1, C=3} gives
        // C=3&a=1&b=2; a null key throws NullPointerException here.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return text.toString();
    }
}
