/*
 * Keeps one connection to the pay app's command service for the whole process. Events go through
 * post: they are sent at once when the service is connected, queued in pending while a bind is
 * under way, and dropped when the pay app is not installed. On connection the callback is
 * registered and the queue is flushed in order. Answers arrive on a binder thread and are posted
 * to the main thread, where onAnswer parses them and calls UnionManager. checkInstall must run
 * first, because nothing binds without the application context.
 */
package app.sdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.aidl.ClientCallback;
import app.sdk.aidl.CommandService;
import app.sdk.util.DeviceUtils;
import app.sdk.util.Logger;

/**
 * The client of the pay app com.vivo.unionpay. It binds the pay app's CommandService, registers a
 * ClientCallback, and sends each event as a command: sendCommand(command, callerPackage, JSON of the
 * event's fields, userId). Commands: 1 and 2 pay (the fields are the pay parameters), 3 login
 * ({"appId"}), 4 activity lifecycle ({"state": "1" created .. "4" destroyed}), 6 check the pay app.
 * The pay app answers through the callback with onCallback(command, JSON): to 6
 * {"versionCode", "installing"}, to 3 {"code", "token", "msg"}, to 1 and 2 {"status"}; the answers
 * go to UnionManager on the main thread. Events posted before the service is connected wait for it.
 */
public class ApkMonitor {
    private static final String TAG = "ApkMonitor";
    static final String PAY_PACKAGE = "com.vivo.unionpay";
    static final String ACTION_COMMAND = "com.vivo.unionpay.action.COMMAND_SERVICE";
    static final int CMD_LOGIN = 3;
    static final int CMD_ACTIVITY = 4;
    static final int CMD_CHECK = 6;

    private static ApkMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Events waiting for onServiceConnected; an event is added here only while bind reports a
     * binding.
     */
    private final List<Event> pending = new ArrayList<>();
    private Context appContext;
    private CommandService service;
    /**
     * Set when bindService succeeds.
     */
    private boolean bound;

    /**
     * One command to the pay app and its fields.
     */
    public static class Event {
        final int command;
        final Map<String, String> fields;
        String appName;

        Event(int command, Map<String, String> fields) {
            this.command = command;
            // A null map becomes an empty one, so the setters below and the JSON step always have
            // a map to work on.
            this.fields = fields != null ? fields : new HashMap<String, String>();
        }
    }

    /**
     * A pay (type 1 or 2, with the pay parameters) or a check of the pay app (type 6). The activity
     * is the caller's page; the pay app is reached through its service, so only the type and
     * parameters are sent.
     */
    public static class ApkCheckObserver extends Event {
        /**
         * The activity is not kept; only the type and the parameters travel.
         */
        public ApkCheckObserver(Activity activity, int type, Map<String, String> params) {
            super(type, params);
        }
    }

    public static class ActivityEvent extends Event {
        public ActivityEvent() {
            super(CMD_ACTIVITY, null);
        }

        public void setLifecycleState(String state) {
            fields.put("state", state);
        }
    }

    public static class LoginEvent extends Event {
        public LoginEvent() {
            super(CMD_LOGIN, null);
        }

        public void setAppId(String appId) {
            fields.put("appId", appId);
        }
    }

    private final ClientCallback callback = new ClientCallback.ClientCallbackStub() {
        @Override
        public void onCallback(final int command, final String text) {
            // onCallback runs on a binder thread; posting moves the answer onto the main thread
            // before UnionManager is called.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(command, text);
                }
            });
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = CommandService.CommandServiceStub.asInterface(binder);
            try {
                // The callback is registered before the queue is flushed, so answers to the
                // flushed commands have somewhere to go.
                service.registerCallback(callback, appContext.getPackageName(), userId());
            } catch (RemoteException e) {
                Logger.error(TAG, "registerCallback failed", e);
            }
            // The queued events are sent in the order they were posted.
            List<Event> events = new ArrayList<>(pending);
            pending.clear();
            for (Event event : events) {
                send(event);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true, so later events are queued in pending until the system connects
            // again, and bind is not called anew.
            service = null;
        }
    };

    public static synchronized ApkMonitor getInstance() {
        if (instance == null) {
            instance = new ApkMonitor();
        }
        return instance;
    }

    /**
     * Binds the pay app's service when the pay app is installed and not bound yet.
     */
    public void checkInstall(Context context) {
        // The application context is kept rather than the caller's, so the binding outlives any
        // single activity.
        appContext = context.getApplicationContext();
        bind();
    }

    public void registerObserver(String pkg, ApkCheckObserver observer) {
        post(pkg, observer);
    }

    /**
     * Sends the event to the pay app, or keeps it until the service is connected; without the pay
     * app the event is dropped.
     */
    public void post(String pkg, Event event) {
        // appName is the caller package sent along with the command.
        event.appName = pkg;
        if (service != null) {
            send(event);
        } else if (bind()) {
            pending.add(event);
        } else {
            Logger.debug(TAG, "pay app absent, command " + event.command + " dropped");
        }
    }

    private boolean bind() {
        // The pay app counts as installed when getVersionCode gives 0 or more.
        if (!bound && appContext != null && DeviceUtils.getVersionCode(appContext, PAY_PACKAGE) >= 0) {
            Intent intent = new Intent(ACTION_COMMAND).setPackage(PAY_PACKAGE);
            // BIND_AUTO_CREATE starts the service if needed. A false return leaves bound false, so
            // the current event is dropped and the next post tries to bind again.
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    private void send(Event event) {
        try {
            // The fields go as one JSON object; a LoginEvent with appId example-app sends command
            // 3 with {"appId":"example-app"}.
            service.sendCommand(event.command, event.appName, new JSONObject(event.fields).toString(), userId());
        } catch (RemoteException e) {
            Logger.error(TAG, "sendCommand " + event.command + " failed", e);
        }
    }

    private void onAnswer(int command, String text) {
        Logger.debug(TAG, "answer to " + command + ": " + text);
        try {
            JSONObject answer = new JSONObject(text);
            // The answer's command picks its fields: 6 gives versionCode and installing, 3 gives
            // code with an optional token and msg, and anything else gives status. A missing
            // required field throws JSONException, and the answer is then only logged.
            if (command == CMD_CHECK) {
                UnionManager.getInstance().updateApkState(answer.getInt("versionCode"), answer.getBoolean("installing"));
            } else if (command == CMD_LOGIN) {
                UnionManager.getInstance().notifyLoginError(answer.getInt("code"), answer.optString("token", null), answer.optString("msg", null));
            } else {
                UnionManager.getInstance().notifyPayStatus(answer.getInt("status"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "bad answer to " + command + ": " + text, e);
        }
    }

    private static int userId() {
        // A uid carries its user number in multiples of 100000, so uid 1010123 gives user 10.
        return Process.myUid() / 100000;
    }
}
