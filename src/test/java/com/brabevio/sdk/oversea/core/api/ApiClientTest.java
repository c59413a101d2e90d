/*
 * Tests the HTTP client against a MockWebServer: each call posts a form or multipart body, the
 * test reads back what was sent, and the canned JSON reply must reach the Recorder through the
 * callback method named for that call. Outcomes arrive through the main looper, so every call is
 * followed by awaitOutcome before any assertion. Signing is checked by recomputing the sign from
 * the caller's map with ParamBuilder and Md5Utils. The later tests check the reply parse rules and
 * the common device and SDK parameters directly, without a server.
 */
package com.brabevio.sdk.oversea.core.api;


import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.Screens;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ParamBuilder;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PrefsStore;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A fresh server per test, started in setUp and shut down in tearDown; the failure test shuts
     * it early to force a connection error.
     */
    private MockWebServer server;
    /**
     * Replaced with a new Recorder before each further call within a test, so each group of
     * assertions sees only the calls from one request.
     */
    private Recorder recorder;

    /** Records what ApiClient hands to its ApiCallback. */
    static class Recorder extends ApiCallback {
        /**
         * Callback names in the order entered; array and text are recorded before the base
         * handling runs, so a successful parse reads as array then success.
         */
        final List<String> calls = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        /**
         * Set by onSuccess; this or failure being set is what awaitOutcome polls for.
         */
        ResponseDate data;
        Throwable failure;

        @Override
        public void onSuccess(int code, ResponseDate data) {
            this.data = data;
            calls.add("success " + code);
        }

        @Override
        public void onFailure(Throwable t) {
            failure = t;
            calls.add("failure");
        }

        @Override
        public void onSuccessArrayFilter(int code, String body) {
            calls.add("array");
            // Delegating keeps the base parsing, which ends in onSuccess or onFailure on this same
            // recorder.
            super.onSuccessArrayFilter(code, body);
        }

        @Override
        public void onSuccessText(int code, String body) {
            calls.add("text");
            super.onSuccessText(code, body);
        }

        /**
         * Every percentage reported during an upload, in order; only the last one is checked.
         */
        @Override
        public void onUIProgress(int percent) {
            progress.add(percent);
        }
    }

    @Before
    public void setUp() throws Exception {
        // ApiClient takes its context from the SdkContext singleton, so it has to be set before
        // any request is built.
        SdkContext.getInstance().context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        recorder = new Recorder();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url() {
        // Every call uses the same path; MockWebServer answers requests with the enqueued bodies
        // in order, whatever the path.
        return server.url("/index.php?c=Mobile_Appbase&a=test").toString();
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Runs the main looper until the callback has heard the outcome. */
    private void awaitOutcome() {
        Screens.await(() -> recorder.data != null || recorder.failure != null);
    }

    /**
     * SdkServer.parseForm fills a TreeMap, whose sorted keys give the stable toString compared
     * against below.
     */
    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new TreeMap<>();
        SdkServer.parseForm(request.getBody().readUtf8(), form);
        return form;
    }

    @Test
    public void postsSendTheirFormAndHandTheReplyToTheNamedCallback() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The padded account and the null password test two send rules: values are trimmed, and a
        // null is sent as the text null.
        params.put("account", " alice ");
        params.put("pwd", null);
        reply("{\"state\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"7\"}}");
        // The caller's own map is passed in, and the client writes into it: the timestamp it adds
        // is read back from params below.
        ApiClient.getInstance().postSignedJson(url(), params, recorder);
        awaitOutcome();
        Map<String, String> sent = form(server.takeRequest());
        assertEquals("alice", sent.get("account"));
        assertEquals("null", sent.get("pwd"));
        // Holds only because the client puts the timestamp into the caller's map itself rather
        // than into a copy.
        assertEquals(params.get("timestamp"), sent.get("timestamp"));
        // signed over the caller's map, timestamp included, before the trim
        assertEquals(Md5Utils.md5(new ParamBuilder().build(params).replaceAll(" ", "+")).toUpperCase(), sent.get("sign"));
        assertEquals("[success 200]", recorder.calls.toString());
        assertEquals(1, recorder.data.getRet());
        // For the JSON variant, data holds the object's raw JSON text, not a parsed value.
        assertEquals("{\"uid\":\"7\"}", recorder.data.getData());
        assertEquals("ok", recorder.data.getMsg());

        recorder = new Recorder();
        reply("{\"state\":1,\"msg\":\"\",\"data\":[{\"id\":1},{\"id\":2}]}");
        ApiClient.getInstance().postSignedArray(url(), new HashMap<String, String>(), recorder);
        awaitOutcome();
        assertTrue(form(server.takeRequest()).containsKey("sign"));
        // The array variant passes through onSuccessArrayFilter before onSuccess, and data is the
        // raw JSON array.
        assertEquals("[array, success 200]", recorder.calls.toString());
        assertEquals("[{\"id\":1},{\"id\":2}]", recorder.data.getData());

        recorder = new Recorder();
        HashMap<String, String> plain = new HashMap<>();
        plain.put("q", " 1 ");
        reply("{\"state\":0,\"msg\":\"no\",\"data\":[]}");
        // The unsigned post sends exactly the trimmed caller fields, with no sign and no
        // timestamp, and leaves the caller's map without a timestamp.
        ApiClient.getInstance().postUnsigned(url(), plain, recorder);
        awaitOutcome();
        assertEquals("{q=1}", form(server.takeRequest()).toString());
        assertFalse(plain.containsKey("timestamp"));
        assertEquals("[array, success 200]", recorder.calls.toString());
        // state 0 still arrives through onSuccess with ret 0; a rejected request is not turned
        // into onFailure.
        assertEquals(0, recorder.data.getRet());

        recorder = new Recorder();
        // A string data value is handed over unquoted through the text handler.
        reply("{\"state\":1,\"msg\":\"\",\"data\":\"https://cdn/p.png\"}");
        ApiClient.getInstance().postSignedText(url(), new HashMap<String, String>(), recorder);
        awaitOutcome();
        assertTrue(form(server.takeRequest()).containsKey("timestamp"));
        assertEquals("[text, success 200]", recorder.calls.toString());
        assertEquals("https://cdn/p.png", recorder.data.getData());
    }

    private File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void uploadsSendNumberedPartsReportProgressAndParseTheReply() throws Exception {
        reply("{\"state\":1,\"msg\":\"saved\",\"data\":{\"url\":\"a.png\"}}");
        // The null between the two files is skipped and numbering follows the files actually sent:
        // a.png is pic1, b.png is pic2, and no pic3 appears.
        ApiClient.getInstance().uploadFiles(url(), new HashMap<String, String>(), recorder,
                file("a.png", 3000), null, file("b.png", 10));
        awaitOutcome();
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"pic1\"; filename=\"a.png\""));
        assertTrue(body.contains("name=\"pic2\"; filename=\"b.png\""));
        assertFalse(body.contains("pic3"));
        assertTrue(body.contains("name=\"sign\""));
        // The last reported progress value must be 100.
        assertEquals(Integer.valueOf(100), recorder.progress.get(recorder.progress.size() - 1));
        assertEquals("{\"url\":\"a.png\"}", recorder.data.getData());
        assertEquals("saved", recorder.data.getMsg());

        recorder = new Recorder();
        reply("{\"state\":1}");
        // The single-file upload names its part pic, with no number.
        ApiClient.getInstance().uploadFile(url(), new HashMap<String, String>(), file("c.png", 5), recorder);
        awaitOutcome();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"pic\"; filename=\"c.png\""));
        // no data object: passed on as an empty string
        assertEquals("", recorder.data.getData());
        assertEquals(1, recorder.data.getRet());
    }

    @Test
    public void repliesThatAreNotTheServersJsonEndInFailure() throws Exception {
        // A reply that is not JSON, whether HTML here or plain text below, ends in onFailure
        // alone, with no success call before it.
        reply("<html>busy</html>");
        ApiClient.getInstance().uploadFile(url(), new HashMap<String, String>(), file("d.png", 5), recorder);
        awaitOutcome();
        assertEquals("[failure]", recorder.calls.toString());

        recorder = new Recorder();
        reply("not json");
        ApiClient.getInstance().postSignedJson(url(), new HashMap<String, String>(), recorder);
        awaitOutcome();
        assertEquals("[failure]", recorder.calls.toString());

        recorder = new Recorder();
        // With the server down the connection itself fails, and that too must arrive as onFailure.
        server.shutdown();
        ApiClient.getInstance().postSignedText(url(), new HashMap<String, String>(), recorder);
        awaitOutcome();
        assertNotNull(recorder.failure);
    }

    @Test
    public void signingAndReplyParsingRules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", "mine");
        params.put("name", "a b");
        HashMap<String, String> signed = ApiHelper.signedParams(params);
        // a caller's own sign wins over the computed one
        assertEquals("mine", signed.get("sign"));
        // ParamBuilder sorts keys, writes a null value as empty and leaves spaces as they are; the
        // plus only appears in the sign computation shown earlier.
        assertEquals("a=1&b=&c=x y", new ParamBuilder().build(new HashMap<String, String>() {{
            put("c", "x y");
            put("a", "1");
            put("b", null);
        }}));

        // The base parsers called directly: the object handler turns array data into an empty
        // string.
        recorder.onSuccessFilter(200, "{\"state\":1,\"data\":[1]}");
        assertEquals("", recorder.data.getData());
        // The array handler turns object data into an empty JSON array.
        recorder.onSuccessArrayFilter(200, "{\"state\":1,\"data\":{}}");
        assertEquals("[]", recorder.data.getData());
        // With no state field, ret defaults to 0 while msg is still read.
        recorder.onSuccessText(200, "{\"msg\":\"m\"}");
        assertEquals(0, recorder.data.getRet());
        assertEquals("m", recorder.data.getMsg());
        // An empty body cannot be parsed, so the handler reports onFailure.
        recorder.onSuccessArrayFilter(200, "");
        assertNotNull(recorder.failure);
    }

    @Test
    public void addCommonParamsFillsTheDeviceAndSdkParameters() {
        // SDK-wide values that addCommonParams copies into the map as strings.
        SdkContext.getInstance().productId = 58;
        SdkContext.getInstance().channelMark = "android_ylhx";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_aid", "caller");
        ApiClient.getInstance().addCommonParams(params);
        assertEquals("58", params.get("p_id"));
        assertEquals("android_ylhx", params.get("channel_mark"));
        assertEquals("Android", params.get("mobile_sys"));
        // The device id is only checked to be present, not compared.
        assertEquals("1.2.0", params.get("sdk_version"));
        assertNotNull(params.get("mobile_imei"));
        // With nothing stored yet, the caller's own mobile_aid is kept.
        assertEquals("caller", params.get("mobile_aid"));

        // Once a value is stored under the same key in the tr_sdk_config preferences it overrides
        // the caller's; addCommonParams also returns the map it filled.
        new PrefsStore("tr_sdk_config").putString("mobile_aid", "stored");
        assertEquals("stored", ApiClient.getInstance().addCommonParams(params).get("mobile_aid"));
    }
}
