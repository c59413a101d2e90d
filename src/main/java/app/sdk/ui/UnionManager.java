/*
 * Coordinates login and payment through a separately installed pay app, as a process-wide
 * singleton. initSdk must succeed first, on the main thread of the main process. It stores the app
 * id and application context, creates the AppChecker, and registers a package broadcast receiver
 * and activity lifecycle callbacks. login and pay check their arguments, keep the caller's
 * listener, ask AppChecker whether to go ahead, and then post an event to ApkMonitor keyed by the
 * host package name. Results come back through notifyPayStatus and notifyLoginError, which forward
 * them to the stored listeners.
 */
package app.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.sdk.account.SdkAccountManager;
import app.sdk.util.DeviceUtils;
import app.sdk.util.Logger;
import app.sdk.ui.stats.StatsReporter;
import com.vivo.unionpay.sdk.open.LoginListener;
import com.vivo.unionpay.sdk.open.PayCallback;
import com.vivo.unionpay.sdk.open.PayListener;

import java.util.Map;

public class UnionManager {
   /**
    * Created lazily under the class lock in getInstance, so every caller shares one instance.
    */
   private static UnionManager instance;
   /**
    * Application context set by initSdk and null before it; the receiver, lifecycle callbacks,
    * install task and stats calls all read it.
    */
   private Context context;
   private Handler handler;
   private ResumeListener resumeListener;
   private String appId;
   private AppChecker apkManager;
   private PayListener payListener;
   private LoginListener loginListener;
   /**
    * Last resumed activity; it stays null until the first resume after initSdk registers the
    * callbacks.
    */
   private Activity currentActivity;
   private BroadcastReceiver packageReceiver;
   private Runnable installCheckTask;

   public interface ResumeListener {
      void onActivityResumed2(Activity activity);
   }

   public static synchronized UnionManager getInstance() {
      if (instance == null) {
         instance = new UnionManager();
      }

      return instance;
   }

   private UnionManager() {
      // Bound to the main looper, so the install check, login dialog and pay tasks posted here all
      // run on the UI thread.
      this.handler = new Handler(Looper.getMainLooper());
      this.currentActivity = null;
      // Watches installation and removal of the pay app package
      this.packageReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            // A package broadcast carries a "package:" URI, whose scheme-specific part is the
            // package name itself.
            String packageName = data != null?data.getSchemeSpecificPart():null;
            Logger.debug("UnionManager", "onReceive, action = " + action + ", pkgName = " + packageName);
            if("com.vivo.unionpay".equals(packageName)) {
               if("android.intent.action.PACKAGE_ADDED".equals(action)) {
                  // Removing the pending task before posting again means several add broadcasts in
                  // quick succession run only one install check, 100 ms after the last one.
                  handler.removeCallbacks(installCheckTask);
                  handler.postDelayed(installCheckTask, 100L);
               } else if("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                  apkManager.finishCheck();
               }
            }

         }
      };
      this.installCheckTask = new Runnable() {
         @Override
         public void run() {
            // Reads the outer context field when the task runs, not when it was created.
            ApkMonitor.getInstance().checkInstall(context);
         }
      };
   }

   // Reports lifecycle changes as state codes "1" (created) to "4" (destroyed)
   private void registerLifecycle(Application app) {
      // Each posted event carries the host package name taken from the stored application context.
      app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
         @Override
         public void onActivityCreated(Activity activity, Bundle bundle) {
            ApkMonitor.ActivityEvent event = new ApkMonitor.ActivityEvent();
            event.setLifecycleState("1");
            ApkMonitor.getInstance().post(context.getPackageName(), event);
         }

         @Override
         public void onActivityStarted(Activity activity) {
         }

         @Override
         public void onActivityResumed(Activity activity) {
            // The listener runs before currentActivity is updated, so during the callback
            // getCurrentActivity still returns the previously resumed activity.
            if(resumeListener != null) {
               resumeListener.onActivityResumed2(activity);
            }

            currentActivity = activity;
            ApkMonitor.ActivityEvent event = new ApkMonitor.ActivityEvent();
            event.setLifecycleState("2");
            ApkMonitor.getInstance().post(context.getPackageName(), event);
         }

         @Override
         public void onActivityPaused(Activity activity) {
            ApkMonitor.ActivityEvent event = new ApkMonitor.ActivityEvent();
            event.setLifecycleState("3");
            ApkMonitor.getInstance().post(context.getPackageName(), event);
         }

         @Override
         public void onActivityStopped(Activity activity) {
         }

         @Override
         public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
         }

         @Override
         public void onActivityDestroyed(Activity activity) {
            // Clearing only on a match keeps the resumed activity when some other activity in the
            // back stack is destroyed.
            if(currentActivity == activity) {
               currentActivity = null;
            }

            ApkMonitor.ActivityEvent event = new ApkMonitor.ActivityEvent();
            event.setLifecycleState("4");
            ApkMonitor.getInstance().post(context.getPackageName(), event);
         }
      });
   }

   private void sendLoginRequest(Activity activity) {
      ApkMonitor.LoginEvent event = new ApkMonitor.LoginEvent();
      event.setAppId(this.appId);
      ApkMonitor.getInstance().post(activity.getPackageName(), event);
   }

   private void registerPackageReceiver() {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
      intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
      // Without the "package" data scheme the filter would match none of these broadcasts, because
      // they always carry a package URI.
      intentFilter.addDataScheme("package");
      this.context.registerReceiver(this.packageReceiver, intentFilter);
   }

   public void notifyPayStatus(int status) {
      if(this.payListener != null) {
         this.payListener.onPayResult(status);
      }
   }

   public void notifyLoginError(int code, String token, String msg) {
      if(this.loginListener != null) {
         this.loginListener.onLoginResult(code, token, msg);
      }

      // The stats event is reported even when no login listener is set.
      StatsReporter.reportEvent(this.context, "00004|036", code);
   }

   public void updateApkState(int versionCode, boolean installing) {
      this.apkManager.onAppChecked(versionCode, installing);
   }

   public void setResumeListener(ResumeListener listener) {
      this.resumeListener = listener;
   }

   /**
    * Lets code running off the main thread open the login dialog, because the dialog is built and
    * started inside the posted task.
    */
   public void dispatchActivityTask(final Activity activity) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            (new LoginDialog(activity)).startLogin();
         }
      });
   }

   public void login(final Activity activity, LoginListener callback) {
      // Invalid input is only logged: the callback is never invoked, and an earlier stored
      // listener stays in place.
      if(activity == null || TextUtils.isEmpty(this.appId) || callback == null) {
         Logger.error("UnionManager", "login params is invalid, please checkout your params");
      } else {
         this.loginListener = callback;
         StatsReporter.reportEvent(this.context, "00003|036");
         // The login request is posted only when checkForLogin returns true; otherwise this method
         // does nothing further, and any other handling is up to AppChecker.
         if(this.apkManager.checkForLogin(activity, this.appId, callback)) {
            Logger.debug("UnionManager", "login from apk");
            this.sendLoginRequest(activity);
         }

      }
   }

   public void pay(final Activity activity, final PayCallback paramsProvider, final PayListener callback, final int payType) {
      if(activity != null && paramsProvider != null && callback != null) {
         if(this.handler == null) {
            this.handler = new Handler(activity.getMainLooper());
         }

         this.payListener = callback;
         if(this.apkManager.checkForPay(activity, paramsProvider, callback, payType)) {
            this.payListener = callback;
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  ApkMonitor.ApkCheckObserver observer;
                  // With payType 1 the map from getPayParams gets an extra "payType" entry of
                  // "paySmsFront" and the observer mode is 1; any other value uses mode 2 with the
                  // parameters unchanged. The parameters are fetched when the posted task runs on
                  // the main thread, not at the time pay is called.
                  if(payType == 1) {
                     Map<String, String> params = paramsProvider.getPayParams();
                     params.put("payType", "paySmsFront");
                     observer = new ApkMonitor.ApkCheckObserver(activity, 1, params);
                  } else {
                     observer = new ApkMonitor.ApkCheckObserver(activity, 2, paramsProvider.getPayParams());
                  }

                  ApkMonitor.getInstance().post(activity.getPackageName(), observer);
               }
            });
         }

      } else {
         Logger.error("UnionManager", "pay params is invalid, please check your params");
      }
   }

   public void initSdk(Context ctx, String appId) {
      if(ctx == null) {
         throw new IllegalArgumentException("initSdk，context is null");
      } else if(Looper.myLooper() != ctx.getMainLooper()) {
         throw new IllegalArgumentException("initSdk must in main thread!");
      } else if(!ctx.getPackageName().equals(DeviceUtils.getProcessName(ctx))) {
         // Only initialize in the main process
         Logger.warn("UnionManager", "initSdk, currentProcessName = " + DeviceUtils.getProcessName(ctx));
      } else {
         if(TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId must not be null!");
         } else {
            this.appId = appId;
            this.context = ctx.getApplicationContext();
            // The install check is started before the AppChecker exists and before the package
            // receiver is registered.
            ApkMonitor.getInstance().checkInstall(this.context);
            this.apkManager = new AppChecker(this.context);
            this.registerPackageReceiver();
            // The cast relies on getApplicationContext returning the Application object.
            this.registerLifecycle((Application)this.context);
            // The account manager is given the caller's context, not the application context
            // stored above.
            SdkAccountManager.getInstance().init(ctx, appId);
            StatsReporter.reportEvent(ctx, "00007|036");
         }
      }
   }

   /**
    * Forwards the flags to the AppChecker as they are, so initSdk must have created it first.
    */
   public void setApkFlags(boolean installed, boolean forceInstall) {
      this.apkManager.onApkInstalled(installed, forceInstall);
   }

   public void clearResumeListener() {
      this.resumeListener = null;
   }

   /**
    * Returns null before any resume, or after the current activity is destroyed.
    */
   public Activity getCurrentActivity() {
      return this.currentActivity;
   }
}
