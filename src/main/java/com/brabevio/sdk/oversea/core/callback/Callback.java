/*
 * One module's handler for activity results, registered through TLCallbackManager.
 */
package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

/**
 * Takes the activity result of one request code; true when it handled it.
 */
public interface Callback {
    boolean onActivityResult(int resultCode, Intent data);
}
