/*
 * Callback interface that is handed the device's current account list after a change.
 */
package account.manager;

import android.accounts.Account;

/**
 * Told when the device's accounts change (through AccountManager).
 */
public interface AccountListener {
    void onAccountsUpdated(Account[] accounts);
}
