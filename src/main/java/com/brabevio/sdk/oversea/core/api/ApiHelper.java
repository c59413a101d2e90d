/*
 * Prepares request parameters and adapts callbacks for ApiClient. signedParams first adds a
 * timestamp to the caller's map and hashes the string built from it into an upper-case MD5 sign.
 * It then copies every entry, writing null values as "null" and trimming all values; copyParams
 * does the same copy without signing. logRequest writes the URL, headers and parameters to the
 * debug log, and the three callback factories each wrap an ApiCallback in a string-parsing
 * ResultCallback, differing only in which success method they call.
 */
package com.brabevio.sdk.oversea.core.api;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.http.callback.ResultCallback;
import com.brabevio.sdk.oversea.core.api.http.parser.StringParser;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ParamBuilder;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

public class ApiHelper {
    public static HashMap<String, String> signedParams(HashMap<String, String> params) {
        HashMap<String, String> signedParams = new HashMap<>();
        // Must run before the copy loop because addSignature puts timestamp into params, and the
        // loop then carries it into the result; params must therefore be non-null.
        addSignature(signedParams, params);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    signedParams.put(entry.getKey(), "null");
                } else {
                    // A caller entry named sign replaces the computed sign, because it is copied
                    // in after it.
                    signedParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<String, String> entry : signedParams.entrySet()) {
            // Trimming comes after addSignature has hashed the untrimmed values, so moving it
            // before signing would change the sign.
            entry.setValue(entry.getValue().trim());
        }
        return signedParams;
    }

    /**
     * Builds two log lines: a multi-line dump of URL, headers, params and extra lines, and a
     * compact form of URL and params only. For example, url u with a=1 gives "u&a=1&". Parameter
     * order follows HashMap iteration.
     */
    public static void logRequest(String api, HashMap<String, String> headers, HashMap<String, String> params, String... extraLines) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder strPrint = new StringBuilder();
        if (!TextUtils.isEmpty(api)) {
            stringBuilder.append("url -> " + api + "\n");
            strPrint.append(api + "&");
        }
        if (headers != null && headers.size() > 0) {
            stringBuilder.append("header ==>> \n");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }
        if (params != null && params.size() > 0) {
            stringBuilder.append("param ==>> \n");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
                strPrint.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        if (extraLines != null && extraLines.length > 0) {
            int i = 0;
            // every extra line but the last, which is appended without a line break
            while (i < extraLines.length - 1) {
                stringBuilder.append(extraLines[i] + "\n");
                i++;
            }
            stringBuilder.append(extraLines[extraLines.length - 1]);
        }
        LogUtils.d("api_request : " + stringBuilder.toString());
        LogUtils.d("api_request : " + strPrint.toString());
    }

    /**
     * Same null-to-"null" conversion and trimming as signedParams but without timestamp or sign;
     * params is only read, and null gives an empty map.
     */
    public static HashMap<String, String> copyParams(HashMap<String, String> params) {
        HashMap<String, String> copy = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    copy.put(entry.getKey(), "null");
                } else {
                    copy.put(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<String, String> entry : copy.entrySet()) {
            entry.setValue(entry.getValue().trim());
        }
        return copy;
    }

    private static void addSignature(HashMap<String, String> signedParams, HashMap<String, String> params) {
        // The timestamp is the current time in milliseconds as decimal text, written into params
        // so it is both part of the hashed string and, through the copy in signedParams, sent with
        // the request.
        String timeStamp = System.currentTimeMillis() + "";
        params.put("timestamp", timeStamp);
        ParamBuilder paramBuilder = new ParamBuilder();
        String param = paramBuilder.build(params);
        // Spaces become plus signs before hashing, so a value "a b" is hashed as "a+b".
        param = param.replaceAll(" ", "+");
        // The sign goes only into signedParams; params never receives it.
        String sign = Md5Utils.md5(param).toUpperCase();
        signedParams.put("sign", sign);
    }

    /**
     * All three factories send failures to onFailureFilter; this one sends successes to
     * onSuccessFilter.
     */
    public static ResultCallback filterCallback(final ApiCallback callback) {
        return new ResultCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                callback.onSuccessFilter(code, result);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailureFilter(e);
            }
        };
    }

    public static ResultCallback arrayCallback(final ApiCallback callback) {
        // Successes go to onSuccessArrayFilter.
        return new ResultCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                callback.onSuccessArrayFilter(code, result);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailureFilter(e);
            }
        };
    }


    public static ResultCallback textCallback(final ApiCallback callback) {
        // Successes go to onSuccessText.
        return new ResultCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                callback.onSuccessText(code, result);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailureFilter(e);
            }
        };
    }

}
