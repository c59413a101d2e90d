/*
 * Keeps one account of type BBKOnLineService in sync through Android's AccountManager and a bound
 * remote account service. It reports token, password, profile and photo results to registered
 * listeners as JSON or plain strings. A public request binds the service, whose
 * onAccountInfoResult stores name, openId and token; dispatchMessage then queues a code on a
 * worker HandlerThread that builds parameters and sends an ApiRequest. Each ResponseCallback
 * parses the reply, updates the cached fields and account user data, and either posts a numbered
 * Message to MainHandler or calls data listeners directly. The shared flags tokenLoaded,
 * pendingOpentoken and waitingAccountInfo decide which listeners hear each outcome.
 */
package account.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.md5.Wave;

import account.remote.AccountCallbacks;
import account.remote.RemoteAccountService;
import account.util.AppInit;
import account.util.LogFormat;
import account.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * This is main class of online account manager. <br>
 * Only one instance needed, created by singleton pattern. <br>
 * <p>Used to communicate with user account apk or account library. <br>
 * Current version, use {@link #getInstance(Context)} to obtain a OnlineAccountManager object.
 * Then use {@link #addAccount(String, String, String, Activity)} to operate user information. <br>
 * Use {@link #addAccountsUpdateListener(AccountListener)} and other listeners to receive
 * account operation result information returned from account system.
 */
public class OnlineAccountManager
{
    private static final String TAG = "BBKAccountManager";
    /**
     * Action used for every intent that binds or starts the remote account service; each such
     * intent also has its package set to the account package, so it is explicit.
     */
    public static final String ACTION_AIDL = "com.bbk.account.aidlService";
    /**
     * Codes 1 to 6 are only read by WorkerHandler. MainHandler reacts to a separate set of codes
     * chosen by the response callbacks (13, 20 to 25, 34, 35, 40, 200, 400), so the two sets must
     * stay apart.
     */
    private static final int MSG_GET_TOKEN_INFO = 1;
    private static final int MSG_CHECK_PWD_VALID_INFO = 2;
    private static final int MSG_RESET_PWD_VALID_INFO = 3;
    private static final int MSG_GET_USER_INFO = 4;
    private static final int MSG_GET_TOKEN_VALID_INFO = 5;
    private static final int MSG_GET_USER_PHOTO = 6;
    /**
     * Created once inside the synchronized getInstance and never cleared, so the first caller's
     * context decides the initialisation for the whole process.
     */
    private static OnlineAccountManager instance;
    /**
     * Activity used to launch the verify screen. It is set by startVerifyActivity and by
     * getAccountInfoForExternalApp when showFlag is true, and cleared by removeTokenListener.
     */
    Activity activity;
    /**
     * Application context taken in the constructor; every AccountManager lookup, service binding
     * and main-looper Handler in this class goes through it.
     */
    private Context appContext;
    /**
     * MainHandler created lazily by dispatchMessage. The response callbacks call obtainMessage on
     * it, so dispatchMessage must have run before any request whose callback uses it.
     */
    private Handler callbackHandler;
    // for worker thread
    private HandlerThread handlerThread = null;
    /**
     * Created with handlerThread on the first dispatchMessage; every request builder below runs on
     * that thread's looper.
     */
    private WorkerHandler workerHandler = null;
    /**
     * User-data key under which RetrievedInfoCallback records "true" or "false" for whether an
     * email was obtained; the value is read back into the code 34 payload.
     */
    String retrievedInfoKey = "retrievedinfo";
    /**
     * Receives onAccountInfoResult values only when no external request is waiting; it is called
     * on the main looper and only if non-null.
     */
    private AccountInfoListener resultListener;
    // listener for login account
    private CopyOnWriteArrayList<AccountListener> accountUpdateListeners = new CopyOnWriteArrayList<>();
    /**
     * All listener lists are copy-on-write, so each dispatch loop walks a snapshot, and adding or
     * removing a listener while a loop runs cannot throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AccountChangeListener> accountChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * MainHandler notifies only the most recently added verify listener, not all of them.
     */
    private CopyOnWriteArrayList<VerifyResultListener> verifyResultListeners = new CopyOnWriteArrayList<>();
    /**
     * All token listeners are notified, on the flows where tokenLoaded is true.
     */
    private CopyOnWriteArrayList<TokenInfoListener> tokenInfoListeners = new CopyOnWriteArrayList<>();
    /**
     * As with verify listeners, MainHandler notifies only the last login listener added.
     */
    private CopyOnWriteArrayList<LoginListener> loginListeners = new CopyOnWriteArrayList<>();
    /**
     * All user-data listeners are notified, on the flows where tokenLoaded is false.
     */
    private CopyOnWriteArrayList<UserDataListener> userDataListeners = new CopyOnWriteArrayList<>();
    /**
     * Called directly from OpentokenInfoCallback and ExternalOpentokenCallback and from
     * notifyErrorAndVerify, without passing through MainHandler.
     */
    private CopyOnWriteArrayList<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    // photoListeners
    private CopyOnWriteArrayList<PhotoListener> photoListeners = new CopyOnWriteArrayList<>();
    /**
     * Sent with registerCallback when the service connects; getAccountInfoRemote replaces it
     * before binding so the new value is the one registered.
     */
    String signKey = "mSignKey";
    /**
     * The mixed-case key holds the auth-token copy that getAuthToken falls back to, while the
     * lower-case key below holds the separate token sent to VIVO_TOKEN_API; the two keys are
     * written by different callbacks.
     */
    String vivoTokenName = "vivoToken";
    String vivoTokenLowerName = "vivotoken";
    String openIdName = "openid";
    String uuidName = "uuid";
    String phoneNumName = "phonenum";
    String emailName = "email";
    String userNameName = "username";
    String secretKeyName = "sk";
    /**
     * Filled by MainHandler code 21 in the user-data flow from queryKeys, then serialised for
     * userDataListeners.
     */
    HashMap<String, String> userInfo = new HashMap<String, String>();
    /**
     * Only one AccountManager listener is registered at a time; addAccountsUpdateListener removes
     * the previous one before registering a new one.
     */
    OnAccountsUpdateListener accountsListener;
    /**
     * Shared by onAccountsChange and onAccountVerifyResult. Each call overwrites stat, msg and
     * fromcontext before serialising, so the three keys always come from the latest event.
     */
    HashMap<String, String> statusParams = new HashMap<String, String>();
    /**
     * Payload that MainHandler code 21 builds for tokenInfoListeners; which keys it gets depends
     * on NEW_API_ENABLED and pendingOpentoken.
     */
    HashMap<String, String> opentokenParams = new HashMap<String, String>();
    /**
     * Selects tokenInfoListeners (true) or userDataListeners (false) in MainHandler, and stops
     * GetTokenInfoCallback from writing profile data into the account. It is set true by
     * getAccountInfoForExternalApp and onAccountInfoResult and never reset here.
     */
    boolean tokenLoaded = false;
    /**
     * Endpoint of the most recent token request. GetTokenInfoCallback and OpentokenInfoCallback
     * compare it with ACCESS_TOKEN_API to choose how to read the reply, so it must not change
     * between a send and its response.
     */
    String apiPath = AccountApiConst.ACCESS_TOKEN_API;
    /**
     * When true, a 441 or 20002 reply (token no longer accepted) launches the verify screen before
     * listeners are told.
     */
    boolean showVerify = true;
    /**
     * Cached profile fields below are filled from service callbacks and server replies and read
     * when building listener payloads.
     */
    private String openId = "";
    private String token = "";
    private String userName = "";
    private String phoneNumber = "";
    private String email = "";
    private String secretKey = "";
    private String openToken = "";
    private String partnerOpenId = "";
    /**
     * Plain Handler on the main looper, created lazily in several places; it posts work from the
     * remote callbacks onto the main thread.
     */
    Handler mainHandler;
    /**
     * Proxy set in onServiceConnected; onServiceDisconnected leaves it as is.
     */
    private RemoteAccountService aidlService;
    /**
     * Intent of the current binding. It is forwarded to startAccountService on API 26 and above
     * and reset to null by unbindAidlService.
     */
    private Intent bindIntent;
    /**
     * True when token came from getAuthToken rather than the stored lower-case token; it chooses
     * access_token or vivotoken parameters and the "1" or "0" isAuthToken value.
     */
    boolean isAuthToken = false;
    /**
     * Set true after each bind attempt whatever bindService returned; unbindAidlService only
     * unbinds while it is true.
     */
    boolean serviceBound = false;
    /**
     * Package passed to startVerifyActivity from the token-invalid paths.
     */
    String packageName = "com.bbk.account";
    // info to locate caller
    String fromContext =  "";
    /**
     * Read by worker cases 2 and 3, and saved into the account by VerifyPasswordTokenCallback on
     * success.
     */
    private String password;
    /**
     * Sent as appId on every TOKEN_VALID_API request; set by getAccountInfoForExternalApp.
     */
    private String appId;
    /**
     * Fallback that getUserName returns when no account exists; updated whenever a reply yields a
     * name.
     */
    private String displayName;
    /**
     * Iterated by MainHandler code 21 in the user-data flow, so it must be non-null whenever
     * tokenLoaded is false and a success arrives.
     */
    String[] queryKeys;
    // for external use
    boolean pendingLogout = false;
    /**
     * Marks a token request made for an external app. It adds the externalapp flag, selects the
     * reduced opentoken payload in code 21, and is cleared when a result or error reaches
     * tokenInfoListeners.
     */
    boolean pendingOpentoken = false;
    /**
     * One-shot gate: the first onAccountInfoResult after getAccountInfoForExternalApp starts token
     * validation and clears it, and later results go to resultListener instead.
     */
    boolean waitingAccountInfo = false;
    String externalFlagKey = "externalapp";

    /**
     * Once bound, wraps the binder, then on the main thread asks the service to start itself with
     * bindIntent (API 26 and above) and registers accountChangeCallback.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            aidlService = RemoteAccountService.Stub.asInterface(service);
            Logger.d(TAG, "mCallBack:" + accountChangeCallback + "mContext" + appContext + "connectService" + aidlService + "mSignKey" + signKey);
            if (aidlService != null)

            {
                if (mainHandler == null) {
                    mainHandler = new Handler(appContext.getMainLooper());
                }
                synchronized (this) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Below API 26 this process starts the service itself, in
                                // getAccountInfoRemote and startVerifyActivity, so here only newer
                                // systems hand bindIntent to the service.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (bindIntent != null)
                                        aidlService.startAccountService(bindIntent);
                                }
                            } catch (Exception re) {
                                re.printStackTrace();
                            }
                            try {
                                // Registers under this app's package name and the current signKey;
                                // the service reports back through the three accountChangeCallback
                                // methods.
                                aidlService.registerCallback(appContext.getPackageName(), signKey, accountChangeCallback);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                Logger.d(TAG, "mCallBack:" + accountChangeCallback);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; aidlService is not cleared and serviceBound stays unchanged.
            Logger.i(TAG, "---------onServiceDisconnected() enter--------");
        }
    };
    ;
    // account change callback
    AccountCallbacks.AccountChangeCallback accountChangeCallback = new AccountCallbacks.AccountChangeCallback() {
        @Override
        public void onAccountsChange(int stat, String msg, String fromContext) {

            Logger.d(TAG, "onAccountsChange" + stat + msg + "fromcontext" + fromContext);
            // stat is stored as a string, so an event (1, "ok", "ctx") reaches listeners as
            // {"stat":"1","msg":"ok","fromcontext":"ctx"}; the key order is HashMap order and not
            // guaranteed.
            statusParams.put("stat", String.valueOf(stat));
            statusParams.put("msg", msg);
            statusParams.put("fromcontext", fromContext);
            if (accountChangeListeners == null) {
                return;
            }
            Logger.d(TAG, "onAccountsChange" + accountChangeListeners.size());
            if (accountChangeListeners.size() > 0) {
                Iterator<AccountChangeListener> it = accountChangeListeners.iterator();
                while (it.hasNext()) {
                    AccountChangeListener listener = it.next();
                    listener.onAccountChanged(toJson(statusParams).toString());
                    Logger.d(TAG, "--------onAccountsChange----------");
                }
            }
        }

        @Override
        public void onAccountInfoResult(final String name, final String openId, final String vivoToken, final boolean isAuthToken) {
            Logger.d(TAG, "onAccountInfoResult :" + name + ",openId :" + openId + ",isOnAccountInfoResult:" + waitingAccountInfo);
            // Only the first result after getAccountInfoForExternalApp takes this branch, because
            // the flag is cleared at once.
            if (waitingAccountInfo) {
                waitingAccountInfo = false;
                // Setting tokenLoaded here makes requestTokenValidation reuse the token and openId
                // just received instead of reading account data, and routes the outcome to
                // tokenInfoListeners.
                tokenLoaded = true;
                OnlineAccountManager.this.isAuthToken = isAuthToken;
                userName = name;
                OnlineAccountManager.this.openId = openId;
                token = vivoToken;
                if (mainHandler == null) {
                    mainHandler = new Handler(appContext.getMainLooper());
                }
                // dispatchMessage runs on the main thread, so the worker thread and MainHandler
                // are created there before the request goes out.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchMessage(MSG_GET_TOKEN_INFO);
                    }
                });
            } else {
                if (resultListener != null) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(appContext.getMainLooper());
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Values are captured as final parameters, so the posted call sees
                            // them even if fields change before it runs.
                            resultListener.onAccountInfo(name, openId, vivoToken, isAuthToken);
                        }
                    });
                }

            }
        }

        @Override
        public void onAccountVerifyResult(int style, String msg, String fromContext) {
            Logger.d(TAG, "onAccountVerifyResult" + style + msg + fromContext);
            statusParams.put("stat", String.valueOf(style));
            // Unlike onAccountsChange, msg goes through String.valueOf, so a null message is
            // stored as the text "null".
            statusParams.put("msg", String.valueOf(msg));
            statusParams.put("fromcontext", fromContext);
            if (accountChangeListeners == null) {
                return;
            }
            Logger.d(TAG, "onAccountsChange" + verifyResultListeners.size());
            if (verifyResultListeners.size() > 0) {
                Iterator<VerifyResultListener> it = verifyResultListeners.iterator();
                while (it.hasNext()) {
                    VerifyResultListener listener = it.next();
                    listener.onVerifyResult(toJson(statusParams).toString());
                    Logger.d(TAG, "--------onAccountsChange----------");
                }
            }

        }
    };

    /**
     * Private; instances come only from getInstance. Keeps the application context and runs
     * AppInit with it.
     */
    private OnlineAccountManager(Context context) {
        appContext = context.getApplicationContext();
        AppInit.init(appContext);
    }

    /**
     * Obtain a OnlineAccountManager instance.
     *
     * @param context may be activity, application or service.
     */
    public static synchronized OnlineAccountManager getInstance(Context context) {
        if (instance == null) {
            AccountInitializer.getDefault().init(context);
            instance = new OnlineAccountManager(context);
        }
        return instance;
    }

    /**
     * Converts a HashMap into a JSONObject and an ArrayList into a JSONArray, recursing into
     * values, by writing through JSONStringer and parsing the text back. Any other object is
     * returned unchanged, and any exception turns the result into the exception's message.
     * Example: a map with key "a" holding a list of "x" becomes {"a":["x"]}.
     */
    public static Object toJson(Object object) {
        try {
            if (object instanceof Map<?, ?>) {
                Iterator<? extends Map.Entry<?, ?>> it = ((HashMap<?, ?>) object).entrySet().iterator();
                JSONStringer stringer = new JSONStringer().object();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = it.next();
                    // Keys are cast to String, so a map with non-string keys fails here and the
                    // method returns the exception message.
                    stringer.key((String) entry.getKey()).value(toJson(entry.getValue()));
                }
                return new JSONObject(new JSONTokener(stringer.endObject().toString()));
            } else if (object instanceof ArrayList<?>) {
                ArrayList<?> list = (ArrayList<?>) object;
                JSONStringer stringer = new JSONStringer().array();
                for (int i = 0; i < list.size(); i++) {
                    stringer.value(toJson(list.get(i)));
                }
                return new JSONArray(new JSONTokener(stringer.endArray().toString()));
            }
            return object;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Lazily starts the worker thread and MainHandler, then queues the code. The worker reads its
     * inputs from fields such as password, token and openId when the message runs, not from the
     * message.
     */
    private void dispatchMessage(int msgType) {
        Logger.i(TAG, "MSG_CHECK_PWD_VALID_INFO" + "doInBackground");

        if (handlerThread == null) {
            handlerThread = new HandlerThread("com.bbk.ACCOUNT_INFO");
            handlerThread.start();
            workerHandler = new WorkerHandler(handlerThread.getLooper());
        }

        if (callbackHandler == null) {
            Logger.i(TAG, "Looper.myLooper()" + Looper.myLooper());
            // MainHandler always uses the main looper, whatever thread calls here, so listener
            // callbacks routed through it run on the main thread.
            callbackHandler = new MainHandler(appContext.getMainLooper());
            Logger.i(TAG, "Looper.myLooper()" + appContext.getMainLooper());
        }
        workerHandler.sendEmptyMessage(msgType);
    }

    /**
     * Hands the same raw string to every data listener, in list order.
     */
    private void notifyDataListeners(String stat) {
        Iterator<DataListener> it = dataListeners.iterator();
        while (it.hasNext()) {
            DataListener listener = it.next();
            listener.onData(stat);
        }
    }


    /**
     * Silently does nothing when no BBKOnLineService account exists; otherwise caches the token
     * under the given type in AccountManager.
     */
    private void setAuthToken(String type, String authToken) {
        Account account = getNativeAccount2();
        if (account == null) {
            return;
        }
        AccountManager mgr = AccountManager.get(appContext);
        mgr.setAuthToken(account, type, authToken);
    }

    /**
     * Fills profile fields from a reply using optString, which yields "" for a missing key. An
     * empty name falls back to the phone number, then the email; for example name "" and phonenum
     * "" with email "a@b" gives userName "a@b". openToken keeps its old value unless the reply has
     * "opentoken".
     */
    private void parseAccountInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        userName = json.optString("name");
        email = json.optString("email");
        phoneNumber = json.optString("phonenum");
        secretKey = json.optString(secretKeyName);
        if (TextUtils.isEmpty(userName)) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                userName = phoneNumber;
            } else {
                userName = email;
            }
        }
        displayName = userName;
        if (json.has("opentoken")) {
            openToken = json.optString("opentoken");
        }
    }

    /**
     * Records the intent before binding so onServiceConnected can forward it; returns
     * bindService's own result.
     */
    private boolean bindAidlService(Intent intent) {
        bindIntent = intent;
        return appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Payload depends on NEW_API_ENABLED: the new API sends only partnerOpenid and openToken, the
     * old one sends username, openid and opentoken. Each data listener receives the JSON text.
     */
    private void notifyTokenData() {
        HashMap<String, String> info = new HashMap<String, String>();
        if (AccountApiConst.NEW_API_ENABLED) {
            info.put("partnerOpenid", partnerOpenId);
            info.put("openToken", openToken);
        } else {
            info.put(userNameName, userName);
            info.put(openIdName, openId);
            info.put("opentoken", openToken);
        }

        Iterator<DataListener> it = dataListeners.iterator();
        while (it.hasNext()) {
            DataListener listener = it.next();
            listener.onData(toJson(info).toString());
        }
    }

    /**
     * Launches the verify screen with type 1 when showVerify is true, then passes the raw server
     * reply to every data listener. startVerifyActivity returns early when no activity has been
     * stored.
     */
    private void notifyErrorAndVerify(String msg) {
        if (showVerify) {
            if (appContext instanceof Activity) {
                startVerifyActivity(1,
                        packageName, (Activity) appContext, null);
            } else {
                startVerifyActivity(1,
                        packageName, null, null);
            }
        }
        Iterator<DataListener> it = dataListeners.iterator();
        while (it.hasNext()) {
            DataListener listener = it.next();
            listener.onData(msg);
        }
    }


    /**
     * Handles the USER_INFO_API reply and posts to MainHandler: 34 on stat 200, 23 with the raw
     * reply for 400, 441 or 20002, 35 for other server errors, and 13 for parse or network errors.
     */
    private class RetrievedInfoCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            // The request is released first, before any parsing, so it is released whatever path
            // follows.
            owner.release();
            // Starts with what 0 and a null obj; a connStatus that is neither CONN_OK nor
            // CONN_FAILED sends it unchanged, and MainHandler has no case for 0.
            Message msg = callbackHandler.obtainMessage();
            Logger.i(TAG, "connStatus=" + connStatus + " getRetrievedInfoResponed");
            if (connStatus == ApiRequest.CONN_OK) {
                try {
                    Logger.i(TAG, "connStatus=" + connStatus + " getRetrievedInfoResponed success");
                    JSONObject resJson = new JSONObject(rspStr);
                    int retStat = resJson.getInt("stat");
                    if (retStat == 200) {
                        msg.what = 34;
                        String question = resJson.getString("question");
                        String questionOrNull = null;
                        if (question != null) {
                            if (question.trim().equals("")) {
                                questionOrNull = null;
                            } else {
                                questionOrNull = question;
                            }
                        } else {
                            questionOrNull = null;
                        }
                        String email = resJson.getString("email");
                        // An email counts as missing only when upemail is "0" and the email is
                        // empty; otherwise the email is stored and the flag becomes "true", even
                        // when the email is empty.
                        if ("0".equals(resJson.getString("upemail"))
                                && (email == null || email.equals(""))) {
                            setUserData(retrievedInfoKey, "false");
                        } else {
                            setUserData(emailName, email);
                            setUserData(retrievedInfoKey, "true");
                        }
                        JSONObject emailInfo = new JSONObject();
                        emailInfo.put("stat", 34);
                        // Reads the flag back from AccountManager; with no account both calls are
                        // no-ops and put with a null value leaves msg out of the JSON.
                        emailInfo.put("msg", getUserData(retrievedInfoKey));
                        msg.obj = emailInfo.toString();
                    } else if (retStat == 400 || retStat == 441
                            || retStat == 20002) {
                        msg.what = 23;
                        msg.obj = rspStr;
                    } else {
                        String msgValue = resJson.getString("msg");
                        JSONObject errorInfo = new JSONObject();
                        errorInfo.put("stat", 35);
                        errorInfo.put("msg", msgValue);
                        msg.obj = errorInfo.toString();
                        msg.what = 35;
                    }
                } catch (JSONException e) {
                    // A malformed reply is reported with code 13 and the same fixed network-error
                    // text as a failed connection.
                    e.printStackTrace();
                    try {
                        JSONObject netErrorInfo = new JSONObject();
                        netErrorInfo.put("stat", 13);
                        netErrorInfo.put("msg", "网络连接错误");
                        msg.obj = netErrorInfo.toString();
                        msg.what = 13;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (connStatus == ApiRequest.CONN_FAILED) {
                Logger.i(TAG, "connStatus=" + connStatus + " getRetrievedInfoResponed failed: " + rspStr);
                try {
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    msg.obj = netErrorInfo.toString();
                    msg.what = 13;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Logger.i(TAG, "message.obj =" + LogFormat.format(msg.obj));
            callbackHandler.sendMessage(msg);
        }

    }

    /**
     * Handles VERIFY_PASSWORD_TOKEN_API. On success it stores authtoken as both the cached auth
     * token and vivoToken user data, stores the lower-case token, saves the password field into
     * the account, and posts 200 with the raw reply.
     */
    private class VerifyPasswordTokenCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Message msg = callbackHandler.obtainMessage();
            Logger.i(TAG, "connStatus=" + connStatus + " VerifyPasswordForTokenResponed");
            if (connStatus == ApiRequest.CONN_OK) {
                // obj is set before parsing, so a reply missing authtoken reaches listeners as
                // code 13 carrying the raw reply rather than the error JSON.
                msg.obj = rspStr;
                try {
                    Logger.i(TAG, "connStatus=" + connStatus + " VerifyPasswordForTokenResponed success");
                    JSONObject vpResObject = new JSONObject(rspStr);
                    setAuthToken("BBKOnLineServiceAuthToken", vpResObject.getString("authtoken"));
                    setUserData(vivoTokenName, vpResObject.getString("authtoken"));
                    setUserData(vivoTokenLowerName, vpResObject.getString(vivoTokenLowerName));
                    // Saves the field that was sent, not anything taken from the reply.
                    setPassword(password);
                    msg.what = 200;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 13;
                }
            } else if (connStatus == ApiRequest.CONN_FAILED) {

                try {
                    Logger.i(TAG, "connStatus=" + connStatus + " VerifyPasswordForTokenResponed failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    msg.obj = netErrorInfo.toString();
                    msg.what = 13;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Logger.i(TAG, "message.obj =" + LogFormat.format(msg.obj));
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Like VerifyPasswordTokenCallback but stores only authtoken; a parse failure likewise sends
     * code 13 with the raw reply.
     */
    private class VerifyPasswordCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Message msg = callbackHandler.obtainMessage();
            Logger.i(TAG, "VerifyPasswordResponed connStatus=" + connStatus);
            if (connStatus == ApiRequest.CONN_OK) {
                Logger.i(TAG, "VerifyPasswordResponed connStatus success");
                msg.obj = rspStr;
                try {
                    JSONObject vpResObject = new JSONObject(rspStr);
                    setAuthToken("BBKOnLineServiceAuthToken", vpResObject.getString("authtoken"));
                    setUserData(vivoTokenName, vpResObject.getString("authtoken"));
                    msg.what = 200;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 13;
                }
            } else if (connStatus == ApiRequest.CONN_FAILED) {
                try {
                    Logger.i(TAG, "VerifyPasswordResponed connStatus failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    msg.obj = netErrorInfo.toString();
                    msg.what = 13;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.i(TAG, "message.obj =" + LogFormat.format(msg.obj));
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Handles old-API token replies and posts 21 on success, 20 for 441 or 20002, 22 for other
     * errors or bad JSON, and 13 when the connection failed.
     */
    private class GetTokenInfoCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Message msg = callbackHandler.obtainMessage();
            Logger.i(TAG, "GettokenINFOResponed connStatus...");
            if (connStatus == ApiRequest.CONN_OK) {
                try {
                    Logger.i(TAG, "GettokenINFOResponed connStatus success");
                    JSONObject resJson = new JSONObject(rspStr);
                    // A missing or non-integer stat leaves 0, so without a uid the reply falls to
                    // the last branch and its "msg" is used.
                    int retStat = 0;
                    try {
                        retStat = resJson.getInt("stat");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ACCESS_TOKEN_API replies can signal success with a non-empty uid alone;
                    // other endpoints need stat 200 and their openid is not read from the reply.
                    if (apiPath.equals(AccountApiConst.ACCESS_TOKEN_API)) {
                        String uid;
                        try {
                            uid = resJson.getString("uid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            uid = "";
                        }
                        if (uid != null && uid != "" && !TextUtils.isEmpty(uid)) {
                            msg.what = 21;
                            msg.obj = rspStr;
                            String name = resJson.getString("name");
                            String emailValue = resJson.getString("email");
                            String phoneValue = resJson.getString("phonenum");
                            phoneNumber = phoneValue;
                            email = emailValue;
                            openId = uid;
                            secretKey = resJson.getString(secretKeyName);
                            if (resJson.has("opentoken")) {
                                openToken = resJson.getString("opentoken");
                            }
                            // Profile data is written into the account only in the user-data flow;
                            // in the token flow only the in-memory fields change.
                            if (!tokenLoaded) {
                                setUserData("email", emailValue);
                                setUserData("phonenum", phoneValue);
                                setUserData("openid", openId);
                                setUserData(secretKeyName, secretKey);
                            }
                            // Same name fallback as parseAccountInfo: phone number first, then
                            // email.
                            if (name == null || name.equals("")) {
                                if (phoneValue != null && !phoneValue.equals("")) {
                                    name = phoneValue;
                                } else {
                                    name = emailValue;
                                }
                            }
                            displayName = name;
                            if (!tokenLoaded) {
                                setUserData("name", name);
                            }
                        } else if (retStat == 200) {
                            msg.what = 21;
                            msg.obj = rspStr;
                            String name = resJson.getString("name");
                            String emailValue = resJson.getString("email");
                            String phoneValue = resJson.getString("phonenum");
                            phoneNumber = phoneValue;
                            email = emailValue;
                            openId = resJson.getString("openid");
                            secretKey = resJson.getString(secretKeyName);
                            if (resJson.has("opentoken")) {
                                openToken = resJson.getString("opentoken");
                            }
                            if (!tokenLoaded) {
                                setUserData("email", emailValue);
                                setUserData("phonenum", phoneValue);
                                setUserData("openid", openId);
                                setUserData(secretKeyName, secretKey);
                            }
                            if (name == null || name.equals("")) {
                                if (phoneValue != null && !phoneValue.equals("")) {
                                    name = phoneValue;
                                } else {
                                    name = emailValue;
                                }
                            }
                            displayName = name;
                            if (!tokenLoaded) {
                                setUserData("name", name);
                            }
                        } else if (retStat == 441 || retStat == 20002) {
                            msg.what = 20;
                            msg.obj = rspStr;
                        } else {
                            msg.obj = resJson.getString("msg");
                            msg.what = 22;
                        }
                    } else {
                        if (retStat == 200) {
                            msg.what = 21;
                            msg.obj = rspStr;
                            String name = resJson.getString("name");
                            String emailValue = resJson.getString("email");
                            String phoneValue = resJson.getString("phonenum");
                            phoneNumber = phoneValue;
                            email = emailValue;
                            secretKey = resJson.getString(secretKeyName);
                            if (resJson.has("opentoken")) {
                                openToken = resJson.getString("opentoken");
                            }
                            if (!tokenLoaded) {
                                setUserData("email", emailValue);
                                setUserData("phonenum", phoneValue);
                                setUserData(secretKeyName, secretKey);
                            }
                            if (name == null || name.equals("")) {
                                if (phoneValue != null && !phoneValue.equals("")) {
                                    name = phoneValue;
                                } else {
                                    name = emailValue;
                                }
                            }
                            displayName = name;
                            if (!tokenLoaded) {
                                setUserData("name", name);
                            }
                        } else if (retStat == 441 || retStat == 20002) {
                            msg.what = 20;
                            msg.obj = rspStr;
                        } else {
                            msg.obj = resJson.getString("msg");
                            msg.what = 22;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject dataErrorInfo = new JSONObject();
                    try {
                        dataErrorInfo.put("stat", 13);
                        dataErrorInfo.put("msg", "获取数据出错");
                        msg.obj = dataErrorInfo.toString();
                        msg.what = 22;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (connStatus == ApiRequest.CONN_FAILED) {
                try {
                    Logger.i(TAG, "GettokenINFOResponed connStatus failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    msg.obj = netErrorInfo.toString();
                    msg.what = 13;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.i(TAG, "message.obj =" + LogFormat.format(msg.obj));
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Handles replies to getTokenValidInfo on the old API without MainHandler: success fills the
     * profile and calls notifyTokenData, 441 or 20002 goes to notifyErrorAndVerify, other stats
     * send only the "msg" text.
     */
    private class OpentokenInfoCallback implements ResponseCallback {
        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Logger.i("BBKAccountManager", "GetOpentokenINFORespond connStatus...");
            if (connStatus == ApiRequest.CONN_OK) {
                try {
                    Logger.i("BBKAccountManager", "GetOpentokenINFORespond connStatus success");
                    JSONObject respond = new JSONObject(rspStr);
                    int stat = respond.optInt("stat");
                    if (apiPath.equals(AccountApiConst.ACCESS_TOKEN_API)) {
                        String uid = respond.optString("uid");
                        // With ACCESS_TOKEN_API a non-empty uid counts as success whatever stat
                        // says.
                        if (!TextUtils.isEmpty(uid)) {
                            openId = uid;
                            parseAccountInfo(respond);
                        } else if (stat == 200) {
                            openId = respond.optString("openid");
                            parseAccountInfo(respond);
                        } else if (stat == 441 || stat == 20002) {
                            notifyErrorAndVerify(rspStr);
                            return;
                        } else {
                            notifyDataListeners(respond.optString("msg"));
                            return;
                        }
                    } else {
                        if (stat == 200) {
                            String openIdTmp = respond.optString("openid");
                            if (!TextUtils.isEmpty(openIdTmp)) {
                                openId = openIdTmp;
                            } else {
                                // When the reply has no openid, the one stored in the account is
                                // used so the payload still carries an id.
                                openId = getStoredOpenId();
                            }
                            parseAccountInfo(respond);
                        } else if (stat == 441 || stat == 20002) {
                            notifyErrorAndVerify(rspStr);
                            return;
                        } else {
                            notifyDataListeners(respond.optString("msg"));
                            return;
                        }
                    }
                    notifyTokenData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject dataErrorInfo = new JSONObject();
                    try {
                        dataErrorInfo.put("stat", 13);
                        dataErrorInfo.put("msg", "获取数据出错");
                        notifyDataListeners(dataErrorInfo.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Logger.i(TAG, "GettokenINFOResponed connStatus failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    notifyDataListeners(netErrorInfo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Handles new-API replies from getTokenValidInfo: on stat 200 it copies partnerOpenid and
     * openToken from the "data" object, keeping old values for absent keys, then calls
     * notifyTokenData.
     */
    private class ExternalOpentokenCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Logger.i(TAG, "GetOpentokenINFORespond connStatus...");
            if (connStatus == ApiRequest.CONN_OK) {
                try {
                    Logger.i(TAG, "GetOpentokenINFORespond connStatus success");
                    JSONObject respond = new JSONObject(rspStr);
                    int stat = respond.optInt("stat");
                    if (stat == 200) {
                        JSONObject resultInfo = respond.optJSONObject("data");

                        if (resultInfo.has("partnerOpenid")) {
                            partnerOpenId = resultInfo.getString("partnerOpenid");
                        }
                        if (resultInfo.has("openToken")) {
                            openToken = resultInfo.getString("openToken");
                        }
                    } else if (stat == 441 || stat == 20002) {
                        notifyErrorAndVerify(rspStr);
                        return;
                    } else {
                        notifyDataListeners(respond.optString("msg"));
                        return;
                    }
                    notifyTokenData();

                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject dataErrorInfo = new JSONObject();
                    try {
                        dataErrorInfo.put("stat", 13);
                        dataErrorInfo.put("msg", "获取数据出错");
                        notifyDataListeners(dataErrorInfo.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Logger.i(TAG, "connStatus=" + connStatus + " GettokenINFOResponed failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    notifyDataListeners(netErrorInfo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on handlerThread and maps each queued code to the request builder that reads current
     * fields; exceptions thrown while building or sending are printed and the message is dropped.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_TOKEN_INFO:
                    try {
                        // Code 1 is queued from onAccountInfoResult after the remote service
                        // returns the account's token.
                        requestTokenValidation();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_CHECK_PWD_VALID_INFO:
                    Logger.i(TAG, "MSG_CHECK_PWD_VALID_INFO" + "MSG_CHECK_PWD_VALID_INFO");
                    try {
                        verifyPassword(password);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_RESET_PWD_VALID_INFO:
                    Logger.i(TAG, "MSG_CHECK_PWD_VALID_INFO" + "MSG_CHECK_PWD_VALID_INFO");
                    try {
                        verifyPasswordForToken(password);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_GET_USER_INFO:
                    Logger.i(TAG, "MSG_CHECK_PWD_VALID_INFO" + "MSG_CHECK_PWD_VALID_INFO");
                    try {
                        fetchUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_GET_TOKEN_VALID_INFO:
                    try {
                        getTokenValidInfo();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case MSG_GET_USER_PHOTO:
                    {
                        Logger.i(TAG, "MSG_GET_USER_PHOTO");
                        getUserPhoto();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main looper and routes each result code to listeners. Verify and login listeners
     * hear only their last-added member, while token, user-data and photo listeners all hear it.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every sender puts a String or null into obj, so this cast holds for all codes posted
            // here.
            String respond = (String) msg.obj;
            Logger.d(TAG, "msg:" + msg.what);
            switch (msg.what) {
                // Network or parse failure: the last verify listener and last login listener
                // always hear it, then tokenInfoListeners or userDataListeners depending on
                // tokenLoaded.
                case 13:
                    if (verifyResultListeners != null && verifyResultListeners.size() > 0)
                        verifyResultListeners.get(verifyResultListeners.size() - 1).onVerifyResult(respond);
                    if (loginListeners != null && loginListeners.size() > 0)
                        loginListeners.get(loginListeners.size() - 1).onLogin(respond);
                    if (!tokenLoaded) {
                        for (UserDataListener listener : userDataListeners) {
                            listener.onUserData(respond);

                        }
                    } else {
                        // Clearing the flag ends the external request, so the next success builds
                        // the full payload unless getAccountInfoForExternalApp sets it again.
                        pendingOpentoken = false;
                        for (TokenInfoListener listener : tokenInfoListeners) {
                            listener.onTokenInfo(respond);
                        }
                    }
                    break;

                // Password verified; pendingLogout is acted on only when a verify listener exists,
                // otherwise it stays set for a later 200.
                case 200:
                    if (verifyResultListeners != null && verifyResultListeners.size() > 0) {
                        verifyResultListeners.get(verifyResultListeners.size() - 1).onVerifyResult(respond);
                        if (pendingLogout) {
                            pendingLogout = false;
                            removeAccount();
                            return;
                        }
                    }
                    break;
                case 40:
                    if (verifyResultListeners != null && verifyResultListeners.size() > 0)
                        verifyResultListeners.get(verifyResultListeners.size() - 1).onVerifyResult(respond);
                    break;
                case 400:
                    if (verifyResultListeners != null && verifyResultListeners.size() > 0)
                        verifyResultListeners.get(verifyResultListeners.size() - 1).onVerifyResult(respond);
                    break;
                case 34:
                    if (loginListeners != null && loginListeners.size() > 0)
                        loginListeners.get(loginListeners.size() - 1).onLogin(respond);
                    break;
                // Returning here has the same effect as break since nothing follows the switch.
                case 35:
                    if (loginListeners == null || loginListeners.size() <= 0) {
                        return;
                    }
                    loginListeners.get(loginListeners.size() - 1).onLogin(respond);
                    break;
                case 23:
                    if (loginListeners == null || loginListeners.size() <= 0) {
                        return;
                    }

                    loginListeners.get(loginListeners.size() - 1).onLogin(respond);
                    break;
                // Photo success: obj is the avatarURL string, reported with 200 to every photo
                // listener.
                case 24:
                    if (photoListeners != null && photoListeners.size() > 0) {
                        for (PhotoListener listener : photoListeners) {
                            listener.onPhotoLoaded(200, respond);
                        }
                    }
                    break;
                case 25:
                    if (photoListeners != null && photoListeners.size() > 0) {
                        for (PhotoListener listener : photoListeners) {
                            listener.onPhotoError(respond);
                        }
                    }
                    break;

                //external
                case 20:
                    if (showVerify) {
                        if (appContext instanceof Activity) {
                            startVerifyActivity(1,
                                    packageName, (Activity) appContext, null);
                        } else {
                            startVerifyActivity(1,
                                    packageName, null, null);
                        }
                    }
                    if (tokenLoaded) {
                        pendingOpentoken = false;
                        for (TokenInfoListener listener : tokenInfoListeners) {
                            listener.onTokenInfo(respond);
                        }
                    } else {
                        for (UserDataListener listener : userDataListeners) {
                            listener.onUserData(respond);
                        }
                    }
                    break;
                // Success. In the token flow the payload depends on NEW_API_ENABLED and
                // pendingOpentoken; otherwise each key in queryKeys is looked up and sent to
                // userDataListeners.
                case 21:
                    if (tokenLoaded) {
                        if (AccountApiConst.NEW_API_ENABLED) {
                            if (pendingOpentoken) {
                                pendingOpentoken = false;
                                opentokenParams.put("partnerOpenid", partnerOpenId);
                                opentokenParams.put("openToken", openToken);
                            }
                        } else {
                            if (pendingOpentoken) {
                                pendingOpentoken = false;
                                opentokenParams.put(userNameName, userName);
                                opentokenParams.put(openIdName, OnlineAccountManager.this.openId);
                                opentokenParams.put("opentoken", openToken);
                            } else {
                                // Without an external request the full profile is sent, including
                                // the token, phone number, email and sk.
                                opentokenParams.put(userNameName, userName);
                                opentokenParams.put(openIdName, openId);
                                opentokenParams.put(vivoTokenLowerName, token);
                                opentokenParams.put(phoneNumName, phoneNumber);
                                opentokenParams.put(emailName, email);
                                opentokenParams.put(secretKeyName, secretKey);
                            }
                        }

                        Logger.d(TAG, "-------bindAidlService() enter--------");
                        for (TokenInfoListener listener : tokenInfoListeners) {
                            listener.onTokenInfo(toJson(opentokenParams).toString());
                        }
                    } else {
                        // For example queryKeys {"username","email"} yields username from
                        // getUserName (account name first) and email from account user data;
                        // vivotoken comes from the token field rather than AccountManager.
                        for (String key : queryKeys) {
                            if (key.equals(userNameName)) {
                                userInfo.put(key, getUserName());
                            } else if (key.equals(vivoTokenLowerName)) {
                                userInfo.put(key, token);
                            } else {
                                userInfo.put(key, getUserData(key));
                            }
                        }
                        for (UserDataListener listener : userDataListeners) {
                            listener.onUserData(toJson(userInfo).toString());
                        }
                    }
                    break;
                // Server error or bad reply: the raw text goes to token or user-data listeners by
                // tokenLoaded, and the external request ends.
                case 22:
                    if (tokenLoaded) {
                        pendingOpentoken = false;
                        for (TokenInfoListener listener : tokenInfoListeners) {
                            listener.onTokenInfo(respond);
                        }
                    } else {
                        for (UserDataListener listener : userDataListeners) {
                            listener.onUserData(respond);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts 24 with the avatarURL on stat 200; every other outcome posts 25 with plain text
     * (server msg or a fixed error text), not JSON.
     */
    private class UserPhotoCallback implements ResponseCallback {
        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Logger.i(TAG, "GetUserPhotoRespond connStatus...");
            Message msg = callbackHandler.obtainMessage();
            if (connStatus == ApiRequest.CONN_OK) {
                String text = "";
                try {
                    JSONObject object = new JSONObject(rspStr);
                    Logger.i(TAG, "GetUserPhotoRespond connStatus success");
                    int stat = object.getInt("stat");
                    if (stat != 200) {
                        msg.what = 25;
                        text = object.getString("msg");
                    } else {
                        msg.what = 24;
                        text = object.getString("avatarURL");
                    }
                    msg.obj = text;
                } catch (JSONException e) {
                    msg.what = 25;
                    msg.obj = "获取数据出错";
                    text = "GetUserPhotoRespond : 获取数据出错";
                    Logger.i(TAG, text);
                }
            } else {
                msg.what = 25;
                msg.obj = "网络连接错误";
                String text = "GetUserPhotoRespond : 网络连接错误";
                Logger.i(TAG, text);
            }
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Handles new-API replies from requestTokenValidation and posts the raw reply with 21 on stat
     * 200, 20 on 441 or 20002, or 22 otherwise. On success it first stores partnerOpenid and
     * openToken so code 21 can send them.
     */
    private class ExportOpentokenCallback implements ResponseCallback {

        @Override
        public void onResponse(ApiRequest owner, Object data, int connStatus, String rspStr) {
            owner.release();
            Logger.i(TAG, "GetExportOpentokenRemoteRespond connStatus...");
            Message msg = callbackHandler.obtainMessage();
            Log.d("ExportTrace", "GetExportOpentokenRemoteRespond connStatus...");
            if (connStatus == ApiRequest.CONN_OK) {
                try {
                    Logger.i(TAG, "GetExportOpentokenRemoteRespond connStatus success");
                    Logger.i("ExportTrace", "GetExportOpentokenRemoteRespond connStatus success");
                    JSONObject exportRemoteResJson = new JSONObject(rspStr);
                    int stat = exportRemoteResJson.optInt("stat");
                    Logger.i("ExportTrace", "stat : " + stat);
                    if (stat == 200) {
                        JSONObject resultInfo = exportRemoteResJson.optJSONObject("data");
                        msg.what = 21;

                        if (resultInfo.has("partnerOpenid")) {
                            partnerOpenId = resultInfo.getString("partnerOpenid");
                            Logger.i("ExportTrace", "mPartnerOpenId : " + partnerOpenId);
                        }
                        if (resultInfo.has("openToken")) {
                            openToken = resultInfo.getString("openToken");
                            Logger.i("ExportTrace", "mOpentoken : ***");
                        }
                    } else if (stat == 441 || stat == 20002) {
                        msg.what = 20;
                    } else {
                        msg.what = 22;
                    }
                    msg.obj = rspStr;
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject dataErrorInfo = new JSONObject();
                    try {
                        dataErrorInfo.put("stat", 13);
                        dataErrorInfo.put("msg", "获取数据出错");
                        msg.obj = dataErrorInfo.toString();
                        msg.what = 22;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (connStatus == ApiRequest.CONN_FAILED) {
                try {
                    Logger.i(TAG, "GettokenINFOResponed connStatus failed: " + rspStr);
                    JSONObject netErrorInfo = new JSONObject();
                    netErrorInfo.put("stat", 13);
                    netErrorInfo.put("msg", "网络连接错误");
                    msg.obj = netErrorInfo.toString();
                    msg.what = 13;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.i(TAG, "message.obj =" + LogFormat.format(msg.obj));
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Removes the first BBKOnLineService account with no callback, so the outcome is only seen
     * through account update listeners.
     */
    private void removeAccount() {
        Account account = getNativeAccount2();
        AccountManager mgr = AccountManager.get(appContext);
        mgr.removeAccount(account, null, null);
    }

    /**
     * Does nothing when no account exists, so every profile write in the callbacks is lost in that
     * case.
     */
    private void setUserData(String key, String value) {
        AccountManager mgr;
        Account account = getNativeAccount2();
        if (account == null) {
            return;
        }
        mgr = AccountManager.get(appContext);
        mgr.setUserData(account, key, value);
    }

    /**
     * peekAuthToken returns only what AccountManager has cached and does not ask the
     * authenticator; returns null when no account exists.
     */
    private String getCachedAuthToken() {
        String authToken = null;
        AccountManager mgr = null;
        Account account = getNativeAccount2();
        mgr = AccountManager.get(appContext);
        if (account == null) {
            return authToken;
        }
        authToken = mgr.peekAuthToken(account,
                "BBKOnLineServiceAuthToken");
        return authToken;
    }

    /**
     * Returns null both when no account exists and when the key is unset; callers treat the two
     * the same.
     */
    private String getUserData(String key) {
        AccountManager mgr = null;
        String value = null;
        Account account = getNativeAccount2();
        mgr = AccountManager.get(appContext);
        if (account == null) {
            return value;
        }
        Logger.d(TAG, "------k:" + key + "---------");
        value = mgr.getUserData(account, key);
        return value;
    }

    private void setPassword(String password) {
        Account account = getNativeAccount2();
        if (account == null) {
            return;
        }
        AccountManager mgr = AccountManager.get(appContext);
        mgr.setPassword(account, password);
    }

    // get account information from aidl
    private void getAccountInfoRemote(String signKey) {
        this.signKey = signKey;
        Intent intent = new Intent(ACTION_AIDL);
        intent.setPackage("com.bbk.account");
        intent.putExtra("aidlService", "accountinforemote");
        intent.putExtra("signKey", signKey);
        intent.putExtra("PackageName", appContext.getPackageName());
        // Unbinding first keeps a single binding on serviceConnection, so it is not connected
        // twice.
        unbindAidlService();
        bindAidlService(intent);
        // Marked bound even if bindService returned false, so the next unbind still tries and any
        // error it throws is swallowed.
        serviceBound = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (mainHandler == null) {
                mainHandler = new Handler(appContext.getMainLooper());
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent serviceIntent = new Intent(ACTION_AIDL);
                        serviceIntent.setPackage("com.bbk.account");
                        serviceIntent.putExtra("aidlService", "accountinforemote");
                        appContext.startService(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
            Logger.d(TAG, "getAccountInfoRemote" + "mIsBind" + serviceBound);
        }

    }

    /**
     * Null when no account exists; otherwise whatever password AccountManager holds for it.
     */
    private String getStoredPassword() {
        Account account = getNativeAccount2();
        if (account == null) {
            return null;
        }
        AccountManager mgr = AccountManager.get(appContext);
        return mgr.getPassword(account);
    }

    /**
     * Returns the request map, or null without sending when the password is null or no uuid is
     * stored. The reply is handled by VerifyPasswordCallback.
     */
    private Map<String, String> verifyPassword(String password) {
        HashMap<String, String> map = null;
        Logger.i(TAG, "verifyPasswordverifyPassword");
        if (password == null) {
            return map;
        }
        String uuid = getUserData(uuidName);
        if (uuid == null) {
            Logger.e(TAG, "no uuid error");
            callbackHandler.obtainMessage().what = 41;
            return map;
        }
        map = new HashMap<String, String>();
        map.put(uuidName, uuid);
        map.put("pwd", password);
        new ApiRequest(appContext, null, null)
                .send(AccountApiConst.VERIFY_PASSWORD_API, null, map, 3, 1,
                        null, new VerifyPasswordCallback());

        return map;
    }

    /**
     * Requires a stored uuid. Adds e=1 with the encoded stored password when one is saved, and the
     * lower-case token with openid when a token is stored and the account app's version is at
     * least 24.
     */
    private Map<String, String> fetchUserInfo() {
        HashMap<String, String> map = null;
        String uuid = getUserData(uuidName);
        if (uuid == null) {
            Logger.e(TAG, "no uuid error");
            callbackHandler.obtainMessage().what = 41;
            return map;
        }
        map = new HashMap<String, String>();
        map.put(uuidName, uuid);
        if (!TextUtils.isEmpty(getStoredPassword())) {
            map.put("e", "1");
            map.put("pwd", PasswordEncoder.encode(getStoredPassword()));
        }
        if (getUserData(vivoTokenLowerName) != null && getVersionCode(appContext) >= 24) {
            map.put(vivoTokenLowerName, getUserData(vivoTokenLowerName));
            map.put(openIdName, getUserData(openIdName));
        }

        new ApiRequest(appContext, null, null)
                .send(AccountApiConst.USER_INFO_API, null, map, 3, 1,
                        null, new RetrievedInfoCallback());
        return map;
    }

    /**
     * Returns null without sending when the password is null or no uuid is stored; otherwise sends
     * e=1 with the encoded password, and the reply goes to VerifyPasswordTokenCallback.
     */
    private Map<String, String> verifyPasswordForToken(String password) {
        HashMap<String, String> map = null;
        Logger.i(TAG, "verifyPasswordverifyPassword");
        if (password == null) {
            return map;
        }
        String uuid = getUserData(uuidName);
        if (uuid == null) {
            Logger.e(TAG, "no uuid error");
            callbackHandler.obtainMessage().what = 41;
            return map;
        }
        map = new HashMap<String, String>();
        map.put("e", "1");
        map.put("pwd", PasswordEncoder.encode(password));
        new ApiRequest(appContext, null, null)
                .send(AccountApiConst.VERIFY_PASSWORD_TOKEN_API, null, map, 3, 1,
                        null, new VerifyPasswordTokenCallback());

        return map;
    }

    /**
     * Uses getUuid, so an account without a stored uuid sends its user name instead.
     */
    private void getUserPhoto() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(uuidName, getUuid());
        new ApiRequest(appContext, null, null)
                .send(AccountApiConst.USER_PHOTO_API, null, map, 2, 1,
                        null, new UserPhotoCallback());
    }

    // call api requests
    private Map<String, String> getTokenValidInfo() {
        Logger.i(TAG, "gettokenvalidInfo()" + "------");
        Map<String, String> map = new HashMap<String, String>();
        if (AccountApiConst.NEW_API_ENABLED) {
            apiPath = AccountApiConst.TOKEN_VALID_API;
            openId = getUserData(openIdName);
            if (!TextUtils.isEmpty(openId)) {
                map.put(openIdName, openId);
            }
            token = getUserData(vivoTokenLowerName);
            isAuthToken = false;
            // A stored lower-case token wins; only when it is empty does getAuthToken supply one,
            // and isAuthToken records which source was used.
            if (TextUtils.isEmpty(token)) {
                token = getAuthToken();
                isAuthToken = true;
            }
            map.put("token", token);
            map.put("appId", appId);
            if (!isAuthToken) {
                map.put("isAuthToken", "0");
            } else {
                map.put("isAuthToken", "1");
            }
            new ApiRequest(appContext, null, null)
                    .send(apiPath, null, map, 4, 1,
                            null, new ExternalOpentokenCallback());
        } else {
            map.put(externalFlagKey, "1");
            String accessTokenValue = null;
            String accessTokenNameValue = null;
            ResponseCallback responseCallback = null;
            // The stored-token path needs both a stored token and account app version 24 or
            // higher; otherwise the auth token is sent as access_token.
            if (getUserData(vivoTokenLowerName) != null && getVersionCode(appContext) >= 24) {
                apiPath = AccountApiConst.VIVO_TOKEN_API;
                String vivoTokenValue = getUserData(vivoTokenLowerName);
                token = vivoTokenValue;
                map.put(vivoTokenLowerName, vivoTokenValue);
                accessTokenNameValue = "openid";
                accessTokenValue = getUserData(openIdName);
                responseCallback = new OpentokenInfoCallback();
            } else {
                accessTokenNameValue = "access_token";
                apiPath = AccountApiConst.ACCESS_TOKEN_API;
                accessTokenValue = getAuthToken();
                token = accessTokenValue;
                responseCallback = new OpentokenInfoCallback();
            }
            map.put(accessTokenNameValue, accessTokenValue);
            new ApiRequest(appContext, null, null)
                    .send(apiPath, null, map, 2, 1, null, responseCallback);
        }


        return map;
    }

    /**
     * Builds the code 1 request. With tokenLoaded it reuses token and openId from
     * onAccountInfoResult; without it, it reads them from account data. The reply goes to
     * ExportOpentokenCallback on the new API or GetTokenInfoCallback on the old one.
     */
    private Map<String, String> requestTokenValidation() {
        Logger.i(TAG, "gettokenvalidInfo()" + "------");
        Map<String, String> map = new HashMap<String, String>();
        if (tokenLoaded) {
            if (!AccountApiConst.NEW_API_ENABLED) {
                if (isAuthToken) {
                    apiPath = AccountApiConst.ACCESS_TOKEN_API;
                    map.put("access_token", token);
                    // Only external requests mark the call with externalapp=1.
                    if (pendingOpentoken) {
                        map.put(externalFlagKey, "1");
                    }
                } else {
                    apiPath = AccountApiConst.VIVO_TOKEN_API;
                    map.put("vivotoken", token);
                    map.put("openid", openId);
                    if (pendingOpentoken) {
                        map.put(externalFlagKey, "1");
                    }
                }
            } else {
                apiPath = AccountApiConst.TOKEN_VALID_API;
                if (!TextUtils.isEmpty(openId)) {
                    map.put(openIdName, openId);
                }
                map.put("token", token);
                map.put("appId", appId);
                if (!isAuthToken) {
                    map.put("isAuthToken", "0");
                } else {
                    map.put("isAuthToken", "1");
                }
            }
        } else {
            // Switches the shared API flag on for every later call in the process, so the callback
            // choice below and all later payloads use the new API.
            AccountApiConst.NEW_API_ENABLED = true;
            apiPath = AccountApiConst.TOKEN_VALID_API;
            map.put(openIdName, getUserData(openIdName));
            token = getUserData(vivoTokenLowerName);
            isAuthToken = false;
            if (TextUtils.isEmpty(token)) {
                token = getAuthToken();
                isAuthToken = true;
            }
            map.put("token", token);
            map.put("appId", appId);
            if (!isAuthToken) {
                map.put("isAuthToken", "0");
            } else {
                map.put("isAuthToken", "1");
            }
        }
        if (AccountApiConst.NEW_API_ENABLED) {
            new ApiRequest(appContext, null, null)
                    .send(apiPath, null, map, 4, 1,
                            null, new ExportOpentokenCallback());
        } else {
            new ApiRequest(appContext, null, null)
                    .send(apiPath, null, map, 2, 1, null, new GetTokenInfoCallback());
        }
        return map;
    }

    /**
     * Synchronized so concurrent callers cannot both unbind the same connection; any unbind error
     * is ignored, and the intent and flag are reset either way.
     */
    private synchronized void unbindAidlService() {
        try {
            if (serviceBound) {
                appContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {

        }
        bindIntent = null;
        serviceBound = false;
    }

    /**
     * Start account verify activity
     *
     * @param verifytype
     * @param packageName
     * @param activity
     */
    public void startVerifyActivity(int verifytype, String packageName, Activity activity, CharSequence message) {
        Logger.d(TAG, "verifyType:" + verifytype);
        if (activity != null) {
            this.activity = activity;
        }
        if (this.activity == null) {
            return;
        }
        Logger.d(TAG, "verifyType:" + verifytype + "mActivity" + this.activity + "mContext"
                + appContext);
        Intent intent = new Intent();
        if (verifytype == 1) {
            // Type 1 marks a token-invalid origin; any other type sends no "from" extra.
            intent.putExtra("from", "tokeninvalid");
        }
        Intent serviceIntent = new Intent(ACTION_AIDL);
        serviceIntent.setPackage("com.bbk.account");
        // For the package installer the screen is opened without history and told the package
        // name; packageName must not be null since equals is called on it.
        if (packageName.equals("com.android.packageinstaller")) {
            intent.putExtra("pkgName", packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        fromContext = this.activity.toString();
        intent.putExtra("fromcontext", fromContext);
        intent.putExtra("verifytips", message);
        intent.setClassName("com.bbk.account", "com.bbk.account.activity.AccountVerifyActivity");
        // If the verify activity does not resolve, nothing is launched and the binding is left as
        // it was.
        List<ResolveInfo> info = this.activity.getPackageManager().queryIntentActivities(intent, 32);
        if (info.size() == 0) {
            return;
        }
        try {
            this.activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The verify screen is launched before rebinding, so a launch failure, which is only
        // printed, still leads to a rebind.
        unbindAidlService();
        boolean bound = bindAidlService(serviceIntent);
        Logger.i(TAG, "bind result: " + bound);
        serviceBound = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            appContext.startService(serviceIntent);
        }
    }

    /**
     * Add property change listener for token or account data request.
     *
     * @param listener which handles account events
     * @see TokenInfoListener
     */
    public void addTokenListener(TokenInfoListener listener) {
        if (listener != null) {
            tokenInfoListeners.add(listener);
        }
    }

    /**
     * Add property change listener for account update or removal.
     *
     * @param listener which handles account events
     * @see AccountListener
     */
    public void addAccountsUpdateListener(AccountListener listener) {
        if (listener != null) {
            accountUpdateListeners.addIfAbsent(listener);
        }
        AccountManager mgr = AccountManager.get(appContext);
        if (accountsListener != null) {
            mgr.removeOnAccountsUpdatedListener(accountsListener);
        }
        accountsListener = new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                Logger.d(TAG, "accounts" + accounts + "getNativeAccount()" + getNativeAccount2());
                for (AccountListener listener : accountUpdateListeners) {
                    listener.onAccountsUpdated(accounts);
                }
            }
        };
        mgr.addOnAccountsUpdatedListener(accountsListener, null, true);
    }

    // add a account
    public void addAccount(String pkgName, String fromDetail, String loginJumpPage, Activity activity) {
        if (pkgName == null || TextUtils.isEmpty(pkgName) || pkgName == "") {
            return;
        }
        if (fromDetail == null || TextUtils.isEmpty(fromDetail) || fromDetail == "") {
            fromDetail = pkgName;
        }
        Logger.d(TAG, "pkgName" + pkgName + "fromDetail" + fromDetail + "activity" + activity.toString());
        AccountManager mgr = AccountManager.get(appContext);
        Bundle bundle = new Bundle();
        bundle.putString("loginpkgName", pkgName);
        bundle.putString("fromDetail", fromDetail);
        bundle.putString("fromcontext", activity.toString());
        bundle.putString("loginJumpPage", loginJumpPage);
        mgr.addAccount("BBKOnLineService", null, null,
                bundle, activity, null, null);
    }


    /**
     * Obtain VIVO token.
     *
     * @param showFlag   Whether to show the verify page when the token is invalid.
     * @param activity   Activity instance.
     * @param appIdValue The appId value.
     * @param signKey    The signKey value.
     */
    public void getAccountInfoForExternalApp(boolean showFlag, Activity activity, String appIdValue, String signKey) {
        Logger.d(TAG, "getAccountInfoForExternalApp" + serviceBound);
        showVerify = showFlag;
        // getVersionCode returns 1 when the account app is missing, so that case also gets the -4
        // reply.
        if (getVersionCode(appContext) < 24) {
            JSONObject object = null;

            try {
                object = new JSONObject();
                object.put("stat", -4);
                object.put("msg", "版本不支持");
            } catch (JSONException e) {
                e.printStackTrace();

            }
            for (TokenInfoListener listener : tokenInfoListeners) {
                listener.onTokenInfo(object.toString());
            }
            return;
        }
        if (showFlag) {
            if (activity == null) {
                return;
            }
            this.activity = activity;
        }
        // With no account the call ends without telling any listener.
        if (!isAccountPresent()) {
            return;
        }
        // The gate is opened before binding so the account-info result, which can only come after
        // registration, starts token validation.
        waitingAccountInfo = true;
        Logger.d(TAG, "getAccountInfoRemote" + serviceBound);

        tokenLoaded = true;
        pendingOpentoken = true;
        appId = appIdValue;
        getAccountInfoRemote(signKey);
    }

    /**
     * Obtain account apk version code.
     *
     * @param context Activity or Service instance.
     * @return Version code.
     */
    public int getVersionCode(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.bbk.account", 0);
            int version = info.versionCode;
            Logger.d(TAG, "version" + version);
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Remove property change listener for token or account data request.
     *
     * @param listener which handles account events
     * @see TokenInfoListener
     */
    public void removeTokenListener(TokenInfoListener listener) {
        if (listener != null) {
            tokenInfoListeners.remove(listener);
        }
        unbindAidlService();
        activity = null;
    }

    /**
     * Remove property change listener for account update or removal.
     *
     * @param listener which handles account events
     * @see AccountListener
     */
    public void removeAccountsUpdateListener(AccountListener listener) {
        if (accountsListener != null) {
            AccountManager mgr = AccountManager.get(appContext);
            mgr.removeOnAccountsUpdatedListener(accountsListener);
            accountsListener = null;
        }
        if (listener != null) {
            accountUpdateListeners.remove(listener);
        }
    }

    /**
     * Get the instance of user account.
     *
     * @return instance of user account.
     */
    public Account getNativeAccount2() {
        if (appContext == null) {
            throw new IllegalArgumentException("Context is null");
        }
        AccountManager am = AccountManager.get(appContext);
        Account[] accounts = am.getAccountsByType("BBKOnLineService");
        if (accounts != null) {
            if (accounts.length > 0) {
                Logger.d(TAG, "accounts" + accounts.length + "am" + am.getAccounts().length);
                return accounts[0];
            }
        }
        return null;
    }

    /**
     * Get user's openid.
     *
     * @return Current user's openid.
     */
    public String getStoredOpenId() {
        String openId = getUserData(openIdName);
        Logger.d(TAG, "------o:" + openId + "---------");
        return openId;
    }


    /**
     * Passes the caller's package name and current user name to Wave.b and URL-decodes its result
     * as UTF-8; returns "" only if that decoding throws UnsupportedEncodingException.
     */
    public String getSignedInfo() {
        ArrayList<String> infoList = new ArrayList<String>();
        infoList.add(appContext.getPackageName());
        infoList.add(getUserName());

        String signedInfo = "";
        try {
            signedInfo = URLDecoder.decode(Wave.b(appContext, infoList), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signedInfo;
    }

    /**
     * Get current login user's token.
     *
     * @return The token of current logined user.
     */
    public String getAuthToken() {
        String authToken = getCachedAuthToken();
        if (authToken == null || authToken.equals("")) {
            authToken = getUserData(vivoTokenName);
            setAuthToken("BBKOnLineServiceAuthToken", authToken);
        }
        Logger.d(TAG, "------getToken is called---------");
        return authToken;
    }

    /**
     * Get user's display name.
     *
     * @return Current user's display name.
     */
    public String getUserName() {
        String name = displayName;
        Account account;
        account = getNativeAccount2();
        if (account != null) {
            name = account.name;
        }
        Logger.d(TAG, "------userName:" + name + "---------");
        return name;
    }

    /**
     * Get user's uuid.
     *
     * @return Current user's uuid.
     */
    public String getUuid() {
        String uuid = getUserData(uuidName);
        if (uuid == null) {
            uuid = getUserName();
        }
        Logger.d(TAG, "------u:" + uuid + "---------");
        return uuid;
    }

    /**
     * Obtain whether account is already exist,
     * if exist, return true, else return false;
     *
     * @return true or false
     * <ul>
     * <li>true: exist.  false: not exist.</li>
     * </ul>
     */
    public boolean isAccountPresent() {
        Account account = getNativeAccount2();
        return account != null;
    }
}
