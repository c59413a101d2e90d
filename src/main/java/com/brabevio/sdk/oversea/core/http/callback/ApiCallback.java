/*
 * Callers pass a raw reply body to the filter method that matches the type of its data. All three
 * share one parser, which builds a ResponseDate and calls onSuccess, and errors go through
 * onFailureFilter unchanged.
 */
package com.brabevio.sdk.oversea.core.http.callback;

import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request's outcome. The filter methods take the reply text, parse {state, msg, data} from it and
 * hand the result to onSuccess; a reply that is not that JSON goes to onFailure.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(int code, ResponseDate data);

    public abstract void onFailure(Throwable t);

    /**
     * data is an object; anything else is passed on as an empty string.
     */
    public void onSuccessFilter(int code, String body) {
        parse(code, body, '{');
    }

    /**
     * data is a list; anything else is passed on as an empty list.
     */
    public void onSuccessArrayFilter(int code, String body) {
        parse(code, body, '[');
    }

    /**
     * data is passed on as the text it is.
     */
    public void onSuccessText(int code, String body) {
        parse(code, body, '"');
    }

    private void parse(int code, String body, char dataKind) {
        try {
            JSONObject object = new JSONObject(body);
            // opt methods do not throw, so a missing data key gives null for an object or array,
            // and "" for text.
            Object data = dataKind == '{' ? object.optJSONObject("data") : dataKind == '[' ? object.optJSONArray("data") : object.optString("data");
            // Data of [1,2] under onSuccessFilter is not an object, so onSuccess gets ""; the same
            // reply through onSuccessArrayFilter gives "[1,2]".
            String text = data != null ? data.toString() : dataKind == '[' ? "[]" : "";
            // state and msg fall back to 0 and "" when absent, so a reply without state reads as
            // not done.
            onSuccess(code, new ResponseDate(object.optInt("state"), text, object.optString("msg")));
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    public void onFailureFilter(Throwable t) {
        onFailure(t);
    }

    /**
     * Upload progress in percent; nothing by default.
     */
    public void onUIProgress(int percent) {
    }
}
