/*
 * Callback interface that receives the requested user data as one JSON string.
 */
package account.manager;

/**
 * Gets the user data asked for, or its error, as JSON.
 */
public interface UserDataListener {
    void onUserData(String data);
}
