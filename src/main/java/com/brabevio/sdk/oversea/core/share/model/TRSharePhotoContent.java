/*
 * Photo content holding one URI; its constructor is package-private, so instances come from
 * SharePhotoBuilder.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class TRSharePhotoContent extends TRShareContent {
    private final Uri photoUri;

    TRSharePhotoContent(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }
}
