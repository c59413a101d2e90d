/*
 * Sends the SDK's HTTP requests through the shared HttpClient. A lazily created singleton first
 * rebuilds that client with fixed timeouts. Each post or upload method then prepares a parameter
 * map with ApiHelper, logs it and enqueues the request with a callback that hands the reply to an
 * ApiCallback. Signed variants pass the map through ApiHelper.signedParams, which adds a timestamp
 * and a sign, while postUnsigned only copies and trims it. addCommonParams is a separate step
 * callers can run first to fill in product, channel and device fields, and the two upload methods
 * parse the JSON reply themselves and report progress as a percentage.
 */
package com.brabevio.sdk.oversea.core.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.brabevio.sdk.oversea.core.api.http.HttpClient;
import com.brabevio.sdk.oversea.core.api.http.callback.UiCallback;
import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.utils.DeviceInfo;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PrefsStore;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Stays null until the first getInstance call and is assigned at most once, inside
     * createInstance.
     */
    private static ApiClient instance;

    /**
     * The rebuilt client is stored back through HttpClient.setClient, so the 10 s connect and 15 s
     * read and write limits apply wherever that shared client is used, not only in this class.
     */
    private ApiClient() {
        OkHttpClient.Builder builder = HttpClient.getClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        HttpClient.setClient(builder.build());
    }

    public static ApiClient getInstance() {
        // The field is read without locking; only while it is still null does the call take the
        // synchronized path.
        return instance == null ? createInstance() : instance;
    }

    private static ApiClient createInstance() {
        synchronized (ApiClient.class) {
            // Rechecked under the class lock so that two threads which both saw null build only
            // one instance, and the client rebuild in the constructor runs once.
            if (instance == null) {
                instance = new ApiClient();
            }
        }
        return instance;
    }

    /**
     * Writes into the caller's map and returns that same map, so any entries the caller already
     * had under these keys are overwritten.
     */
    public HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        DeviceInfo deviceInfo = new DeviceInfo(SdkContext.getInstance().context);
        // Concatenation with an empty string turns the product id into text.
        params.put("p_id", SdkContext.getInstance().productId + "");
        params.put("channel_mark", SdkContext.getInstance().channelMark);
        params.put("mobile_model", Build.MODEL.trim());
        params.put("mobile_imei", deviceInfo.getImei());
        params.put("mobile_ver", Build.VERSION.INCREMENTAL.trim());
        params.put("mobile_sys", "Android");
        params.put("mobile_sys_ver", Build.VERSION.RELEASE);//安卓操作系统版本
        params.put("channel", "Android");//哪个渠道（Android，iOS）
        params.put("sdk_version", "1.2.0");//SDK版本号
        // mobile_aid is read from the tr_sdk_config preferences and added only when a non-empty
        // value is stored; otherwise the key is left as the caller had it.
        String aid = new PrefsStore("tr_sdk_config").getString("mobile_aid", "");
        if (!TextUtils.isEmpty(aid)) {
            params.put("mobile_aid", aid);
        }
        return params;
    }

    public void postSignedJson(final String url, HashMap<String, String> map, final ApiCallback callback) {
        // Signing writes a timestamp into map itself, so map must be non-null and keeps that extra
        // key after the call.
        HashMap<String, String> signedParams = ApiHelper.signedParams(map);
        ApiHelper.logRequest(url, null, signedParams);
        // filterCallback routes a success to onSuccessFilter and a failure to onFailureFilter.
        HttpClient.post().url(url).params(signedParams).enqueue(ApiHelper.filterCallback(callback));
    }

    public void uploadFiles(String url,
                            HashMap<String, String> params,
                            ApiCallback callback,
                            File... files) {
        HashMap<String, String> map = ApiHelper.signedParams(params);
        ArrayList<File> array = new ArrayList<>();
        // Null files are dropped before numbering, so files (a, null, b) are sent as pic1=a and
        // pic2=b.
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                array.add(files[i]);
            }
        }
        Pair[] pairs = new Pair[array.size()];
        for (int i = 0; i < array.size(); i++) {
            pairs[i] = new Pair<>("pic" + (i + 1), array.get(i));
        }
        ApiHelper.logRequest(url, null, map);
        HttpClient.upload()
                .url(url)
                .params(map)
                .files(pairs)
                .enqueue(new UiCallback() {
                    @Override
                    public void onError(Exception e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        LogUtils.d("onSuccess -->" + response);
                        String json = "";
                        try {
                            // If reading the body fails, json stays empty, new JSONObject("")
                            // below throws JSONException, and the caller gets onFailure instead of
                            // onSuccess.
                            json = response.body().string();
                            LogUtils.d("onSuccessFilter  code--->" + response.code() + ",json--->" + json);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ResponseDate data;
                        try {
                            JSONObject object = new JSONObject(json);
                            // Only an object under data is passed on; an array, a plain value or a
                            // missing key all leave dataStr empty.
                            JSONObject dataJson = object.optJSONObject("data");
                            String dataStr = "";
                            if (dataJson != null) {
                                dataStr = dataJson.toString();
                            }
                            LogUtils.d("data : -->" + dataStr);
                            // A missing state becomes 0 and a missing msg an empty string.
                            data = new ResponseDate(object.optInt("state"), dataStr, object.optString("msg"));
                            callback.onSuccess(response.code(), data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onProgress(ApiResult result) {
                        // Float division keeps the fraction: 512 written of 2048 gives 0.25, times
                        // 100 is 25, whereas integer division would give 0 until the upload ends.
                        callback.onUIProgress((int) ((result.getWritten() / (float) result.getTotal()) * 100));
                    }
                });
    }

    public void uploadFile(String url, HashMap<String, String> map, File file, final ApiCallback callback) {
        HashMap<String, String> signedParams = ApiHelper.signedParams(map);
        // Unlike uploadFiles, the single file goes under the unnumbered key pic; the reply is
        // parsed and progress reported the same way.
        Pair pair = new Pair("pic", file);
        ApiHelper.logRequest(url, null, signedParams);
        HttpClient.upload()
                .url(url)
                .params(signedParams)
                .files(pair)
                .enqueue(new UiCallback() {
                    @Override
                    public void onError(Exception e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        LogUtils.d("onSuccess -->" + response);
                        String json = "";
                        try {
                            json = response.body().string();
                            LogUtils.d("onSuccessFilter  code--->" + response.code() + ",json--->" + json);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ResponseDate data;
                        try {
                            JSONObject object = new JSONObject(json);
                            JSONObject dataJson = object.optJSONObject("data");
                            String dataStr = "";
                            if (dataJson != null) {
                                dataStr = dataJson.toString();
                            }
                            LogUtils.d("data : -->" + dataStr);
                            data = new ResponseDate(object.optInt("state"), dataStr, object.optString("msg"));
                            callback.onSuccess(response.code(), data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onProgress(ApiResult result) {
                        callback.onUIProgress((int) ((result.getWritten() / (float) result.getTotal()) * 100));
                    }
                });
    }

    /**
     * Same signed post as postSignedJson, but success goes to onSuccessArrayFilter.
     */
    public void postSignedArray(String url, HashMap<String, String> map, ApiCallback callback) {
        HashMap<String, String> signedParams = ApiHelper.signedParams(map);
        ApiHelper.logRequest(url, null, signedParams);
        HttpClient.post().url(url).params(signedParams).enqueue(ApiHelper.arrayCallback(callback));
    }

    /**
     * No timestamp or sign is added and the caller's map is left unchanged; the copy still turns
     * null values into "null" and trims them.
     */
    public void postUnsigned(String url, HashMap<String, String> map, ApiCallback callback) {
        HashMap<String, String> params = ApiHelper.copyParams(map);
        ApiHelper.logRequest(url, null, params);
        HttpClient.post().url(url).params(params).enqueue(ApiHelper.arrayCallback(callback));
    }

    /**
     * Success goes to onSuccessText; failures still go to onFailureFilter.
     */
    public void postSignedText(String url, HashMap<String, String> map, ApiCallback callback) {
        HashMap<String, String> signedParams = ApiHelper.signedParams(map);
        ApiHelper.logRequest(url, null, signedParams);
        HttpClient.post().url(url).params(signedParams).enqueue(ApiHelper.textCallback(callback));
    }
}
