/*
 * Callback interface for the account app's answer carrying the signed-in account's details.
 */
package account.manager;

/**
 * Gets the account app's account when no token request is waiting for it.
 */
public interface AccountInfoListener {
    void onAccountInfo(String name, String openId, String vivoToken, boolean isAuthToken);
}
