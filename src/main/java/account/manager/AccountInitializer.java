/*
 * The first time init runs, installs a process-wide CookieManager, unless a cookie handler is
 * already set; HttpURLConnection then carries cookies from one request to the next.
 */
package account.manager;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Sets up, once per process, what the account library's requests share: a cookie store, so the
 * account server's session cookies go with the next ApiRequest.
 */
public class AccountInitializer {
    private static final AccountInitializer DEFAULT = new AccountInitializer();

    public static AccountInitializer getDefault() {
        return DEFAULT;
    }

    /**
     * Because the method is synchronized and checks for null first, repeated calls keep whichever
     * handler was set first.
     */
    public synchronized void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
