/*
 * Base for a channel's share module: share takes one of the TRShareContent subclasses and reports
 * the outcome through the callback.
 */
package com.brabevio.sdk.oversea.core.share;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;

/**
 * A channel's share module: it reports 3001 shared, 3002 failed, 3003 cancelled, 3004 no dialog.
 */
public abstract class TRAbsShare {
    public abstract void share(Activity activity, TRShareContent shareContent, TSdkCallback callback);
}
