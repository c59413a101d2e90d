/*
 * Callback interface that receives an account change as one JSON string.
 */
package account.manager;

/**
 * Gets the account app's account change as JSON (stat, msg, fromcontext).
 */
public interface AccountChangeListener {
    void onAccountChanged(String info);
}
