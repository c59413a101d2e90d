/*
 * Callback interface that ApiRequest.send calls once per send, handing back the caller's data
 * object unchanged.
 */
package account.manager;

/**
 * The outcome of one ApiRequest: connStatus 300 with the reply text, or 202 with the failure.
 */
public interface ResponseCallback {
    void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr);
}
