/*
 * Fluent builder for video share content; build passes whatever URI was set, or null if
 * setVideoUri was never called.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class ShareVideoBuilder {
    private Uri videoUri;

    public ShareVideoBuilder setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        return this;
    }

    public TRShareVideoContent build() {
        return new TRShareVideoContent(videoUri);
    }
}
