/*
 * Video content holding one URI; its constructor is package-private, so instances come from
 * ShareVideoBuilder.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class TRShareVideoContent extends TRShareContent {
    private final Uri videoUri;

    TRShareVideoContent(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }
}
