/*
 * Fluent builder for photo share content; build passes whatever URI was set, or null if
 * setPhotoUri was never called.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

public class SharePhotoBuilder {
    private Uri photoUri;

    public SharePhotoBuilder setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
        return this;
    }

    public TRSharePhotoContent build() {
        return new TRSharePhotoContent(photoUri);
    }
}
