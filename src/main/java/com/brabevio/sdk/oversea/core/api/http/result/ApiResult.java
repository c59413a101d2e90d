/*
 * An immutable upload progress report, which CallbackHandler hands to the listener's onProgress as
 * message 1.
 */
package com.brabevio.sdk.oversea.core.api.http.result;

/**
 * Upload progress: bytes written so far of the request body's total, and whether this is the last
 * report.
 */
public class ApiResult {
    /**
     * Bytes written so far; 512 written of a total of 2048 is a quarter done.
     */
    private final long written;
    private final long total;
    private final boolean last;

    public ApiResult(long written, long total, boolean last) {
        this.written = written;
        this.total = total;
        this.last = last;
    }

    public long getWritten() {
        return written;
    }

    public long getTotal() {
        return total;
    }

    public boolean isLast() {
        return last;
    }
}
