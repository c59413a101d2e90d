/*
 * Fluent builder for link share content; build passes whatever URI was set, or null if setLinkUri
 * was never called.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class ShareLinkBuilder {
    private Uri linkUri;

    public ShareLinkBuilder setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
        return this;
    }

    public TRShareLinkContent build() {
        return new TRShareLinkContent(linkUri);
    }
}
