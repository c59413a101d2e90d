/*
 * Callback interface that receives a verification outcome as one JSON string.
 */
package account.manager;

/**
 * Gets the result of a password or account verification as JSON.
 */
public interface VerifyResultListener {
    void onVerifyResult(String result);
}
