/*
 * Base for channel modules; a subclass receives the host activity, the game id, the channel name
 * and the game's result callback.
 */
package com.brabevio.sdk.oversea.core.core;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;

/**
 * A channel module's entry: TSdkAPI.init calls each module's init with the game's settings.
 */
public abstract class SdkAbsCore {
    public abstract void init(Activity app, int gameId, String channel, TSdkCallback callback);
}
