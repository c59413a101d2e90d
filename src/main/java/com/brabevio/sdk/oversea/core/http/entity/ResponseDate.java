/*
 * An immutable view of a parsed reply; ApiCallback builds it, and getRet tells whether data holds
 * a result worth parsing.
 */
package com.brabevio.sdk.oversea.core.http.entity;

/**
 * The server's reply {"state": 1 or 0, "msg": .., "data": ..}, with data kept as its JSON text.
 */
public class ResponseDate {
    private final int state;
    private final String data;
    private final String msg;

    public ResponseDate(int state, String data, String msg) {
        this.state = state;
        this.data = data;
        this.msg = msg;
    }

    /**
     * The reply's state: 1 when the server did what was asked.
     */
    public int getRet() {
        return state;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Prints the whole data text, so a large reply gives a long string.
        return "ResponseDate{state=" + state + ", msg=" + msg + ", data=" + data + "}";
    }
}
