/*
 * Callback interface that receives a login step's outcome as one JSON string.
 */
package account.manager;

/**
 * Gets the result of a login step (retrieved info or its error) as JSON.
 */
public interface LoginListener {
    void onLogin(String result);
}
