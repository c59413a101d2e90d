/*
 * Callback interface that receives either token data or an error message as text.
 */
package account.manager;

/**
 * Gets token data or an error message.
 */
public interface DataListener {
    void onData(String data);
}
