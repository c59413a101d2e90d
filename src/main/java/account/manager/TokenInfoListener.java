/*
 * Callback interface that receives the token reply as one JSON string.
 */
package account.manager;

/**
 * Gets the reply to a token request: JSON of the open token, or of the error (stat, msg).
 */
public interface TokenInfoListener {
    void onTokenInfo(String openInfo);
}
