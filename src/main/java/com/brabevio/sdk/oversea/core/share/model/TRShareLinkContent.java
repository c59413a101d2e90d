/*
 * Link content holding one URI; its constructor is package-private, so instances come from
 * ShareLinkBuilder.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class TRShareLinkContent extends TRShareContent {
    private final Uri linkUri;

    TRShareLinkContent(Uri linkUri) {
        this.linkUri = linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
