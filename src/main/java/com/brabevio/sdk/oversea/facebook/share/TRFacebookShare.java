/*
 * Plugs Facebook into the SDK's abstract share interface. Every call goes to the FacebookShareImpl
 * singleton, which picks link, photo or video sharing and reports through the callback.
 */
package com.brabevio.sdk.oversea.facebook.share;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.share.TRAbsShare;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;

public class TRFacebookShare extends TRAbsShare {

    @Override
    public void share(Activity context, TRShareContent shareContent, TSdkCallback callback) {
        FacebookShareImpl.getInstance().share(context, shareContent, callback);
    }
}
