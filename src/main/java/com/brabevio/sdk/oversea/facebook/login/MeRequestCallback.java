/*
 * Takes the Graph "me" response after a successful Facebook login and reports it through the
 * owning LoginResultCallback's sdkCallback. The result is code 2001 with a JSON string holding
 * uid, name and email.
 */
package com.brabevio.sdk.oversea.facebook.login;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.brabevio.sdk.oversea.core.api.SDKResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MeRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    final LoginResultCallback loginResultCallback;

    MeRequestCallback(LoginResultCallback loginResultCallback) {
        this.loginResultCallback = loginResultCallback;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {

        // If the request fails and object is null, optString throws and the catch reports 2002
        // with the exception message instead. optString gives an empty value for an absent field,
        // so a user without an email does not fail here.
        try {
            String email = object.optString("email");
            String name = object.optString("name");
            String uid = object.optString("id");

            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("name", name);
            map.put("email", email);

            Gson gson = new Gson();
            String data = gson.toJson(map);
            loginResultCallback.sdkCallback.onResult(new SDKResult(2001, data, "Login facebook success"));
        } catch (Exception e) {
            loginResultCallback.sdkCallback.onResult(new SDKResult(2002, null, e.getMessage()));
            e.printStackTrace();
        }
    }
}
