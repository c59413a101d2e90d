package com.brabevio.sdk.oversea.facebook.core;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.core.SdkAbsCore;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

/**
 * Facebook module entry point. init starts the Facebook SDK and then Facebook tracking.
 */
public class TRFacebookCore extends SdkAbsCore {

    /**
     * SDK init facebook
     *
     * @param app     Activity
     * @param gameId  The game Id.
     * @param channel publish channel.
     */
    @Override
    public void init(Activity app, int gameId, String channel, TSdkCallback callback) {
        LogUtils.d("facebook 初始化");

        // This guard makes repeated init calls initialize the Facebook SDK only once per process.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }

        //fb track init
        FacebookCoreManager.getInstance().initTrack(app);
    }

}
