/*
 * Offers to install an APK bundled in the app's assets. showInstallDialog builds a modal
 * two-button dialog, and its confirm button runs copyAssets. copyAssets, on a worker thread, picks
 * the first .apk in the "vivounionsdk" asset folder, copies it into a hidden directory on external
 * storage unless this installer's earlier copy is still readable, and passes the path to
 * installApk on the UI thread. installApk opens the system package installer and arms a one-shot
 * resume listener that reports through UnionManager.setApkFlags whether the target package ended
 * up installed. Every failure path calls setApkFlags(false, true), dismisses the dialog and shows
 * a toast.
 */
package app.apkinstall;

import app.sdk.ui.VivoValues;
import app.sdk.ui.UnionManager;
import app.sdk.ui.stats.StatsReporter;
import app.sdk.util.DeviceUtils;
import app.sdk.util.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller {
   /**
    * Created by showInstallDialog and later dismissed by installApk and by every failure path in
    * copyAssets. copyAssets is reached only from the dialog's confirm button, so the dialog
    * already exists whenever those paths read this field.
    */
   public AlertDialog dialog = null;
   /**
    * Fixed by the constructor as a hidden folder at the external storage root. Its whole contents
    * are deleted before each fresh copy, so nothing else should be kept there.
    */
   private String apkDir;
   /**
    * Stays null until a copy succeeds, then holds the absolute path of that copy. copyAssets
    * compares against it to reuse the file on a later confirm. The worker thread writes it, and a
    * runnable posted to the UI thread reads it.
    */
   private String extraApkPath;
   public Activity activity;

   public ApkInstaller(Activity activity) {
      this.activity = activity;
      this.apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".vivounionapk";
   }

   /**
    * Must run on the UI thread, because it dismisses the dialog and starts an activity. It reports
    * failure directly, but it reports success or cancellation only later, when the activity
    * resumes.
    */
   private void installApk(String apkPath) {
      if (this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

      try {
         File apkFile = new File(apkPath);
         Intent intent = new Intent("android.intent.action.VIEW");
         Logger.info("ApkInstallCheck", "installApk, apkPath = " + apkPath);
         // Because M is API 23, "greater than M" means API 24 and up. The flag is therefore set on
         // exactly the versions that take the content-uri branch below.
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            DeviceUtils.setInstallLaunched(true);
         }

         Uri apkUri;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // grant the installer read access to the content uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the host package name plus ".VivoUnionFileProvider" and must match
            // a FileProvider declared by the app. Otherwise, or if the file lies outside that
            // provider's configured paths, getUriForFile throws IllegalArgumentException, and the
            // catch below reports failure.
            apkUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".VivoUnionFileProvider", apkFile);
         } else {
            // Before API 24 a raw file uri can be handed to another app. From API 24 on, doing so
            // throws FileUriExposedException, which is why the content-uri branch exists.
            apkUri = Uri.parse("file://" + apkPath);
         }

         intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
         // Request code 0 is not handled in this class. Whether the install happened is judged on
         // resume instead, by querying the installed version.
         this.activity.startActivityForResult(intent, 0);
      } catch (Exception e) {
         // Returning here means no resume listener is registered, so the failure reported on the
         // next line is final.
         Logger.error("ApkInstallCheck", "install apk error", e);
         UnionManager.getInstance().setApkFlags(false, true);
         Toast.makeText(this.activity, VivoValues.getString("vivo_service_plugin_install_error"), Toast.LENGTH_SHORT).show();
         return;
      }

      UnionManager.getInstance().setResumeListener(new UnionManager.ResumeListener() {
         @Override
         public void onActivityResumed2(Activity resumedActivity) {
            // Canonical class names are compared, so a resume of any other activity is ignored and
            // the listener stays armed until this activity comes back.
            if (resumedActivity.getClass().getCanonicalName().equals(ApkInstaller.this.activity.getClass().getCanonicalName())) {
               // A version code above 0 counts as installed. If the user backs out of the
               // installer, the lookup still finds no package and the outcome is reported as
               // failure.
               if (DeviceUtils.getPackageVersionCode(ApkInstaller.this.activity, "com.vivo.unionpay") > 0) {
                  UnionManager.getInstance().setApkFlags(true, true);
               } else {
                  UnionManager.getInstance().setApkFlags(false, true);
               }

               // Cleared after the first matching resume, so a later return to this activity does
               // not report the install outcome again.
               UnionManager.getInstance().clearResumeListener();
            }

         }
      });
   }

   /**
    * Returns true only when the whole asset has been written and both streams have closed without
    * error. The destination's parent directory is wiped and recreated first. For example, a
    * destFile of apkDir/x.apk empties apkDir entirely before the copy.
    */
   private boolean copyFileFromAssets(String fileName, File destFile) {
      File parentFile = destFile.getParentFile();
      if (parentFile != null) {
         deleteRecursively(parentFile);
         if (!parentFile.exists()) {
            parentFile.mkdirs();
         }
      }

      // A failed createNewFile is only logged. The exists check that follows decides whether to go
      // on.
      if (!destFile.exists()) {
         try {
            destFile.createNewFile();
         } catch (IOException e) {
            Logger.error("ApkInstallCheck", "copyFileFromAssets exception: ", e);
         }
      }

      if (!destFile.exists()) {
         Logger.warn("ApkInstallCheck", "copyFileFromAssets, destFile can not be created, path = " + destFile.getAbsolutePath());
         return false;
      } else {
         boolean copied = false;
         InputStream assetStream = null;
         BufferedInputStream inputStream = null;
         OutputStream outputStream = null;

         try {
            // Reads from the same "vivounionsdk" asset folder that copyAssets listed, so fileName
            // must be a bare name taken from that listing.
            assetStream = this.activity.getAssets().open("vivounionsdk" + File.separator + fileName);
            inputStream = new BufferedInputStream(assetStream);
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];

            while(true) {
               int read = inputStream.read(buffer, 0, buffer.length);
               // read returns -1 at end of stream, and the loop stops on any value of 0 or below.
               // A 20000-byte asset goes through as 8192, 8192 and 3616 bytes, and the next read
               // returns -1.
               if (read <= 0) {
                  break;
               }

               outputStream.write(buffer, 0, read);
            }

            // Flush and close happen inside the try, so an error while writing the last buffered
            // bytes leaves copied false. The repeated closes in finally only matter when an
            // earlier step threw.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            copied = true;
         } catch (Exception e) {
            Logger.info("ApkInstallCheck", "copyFileFromAssets exception: ", e);
         } finally {
            if (outputStream != null) {
               try {
                  outputStream.close();
               } catch (IOException e) {
               }
            }

            if (inputStream != null) {
               try {
                  inputStream.close();
               } catch (IOException e) {
               }
            }

            if (assetStream != null) {
               try {
                  assetStream.close();
               } catch (IOException e) {
               }
            }
         }

         return copied;
      }
   }

   /**
    * Without the permission it only logs, so the dialog stays open and nothing else happens.
    * Otherwise the asset listing and the copy run on a new thread, and every outcome is posted
    * back to the UI thread.
    */
   private void copyAssets() {
      if (!PermissionUtils.hasPermission(this.activity)) {
         Logger.info("ApkInstallCheck", "copyAssets, has not permission");
      } else {
         new Thread(new Runnable() {
            public void run() {
               String[] fileNames;
               try {
                  fileNames = ApkInstaller.this.activity.getAssets().list("vivounionsdk");
               } catch (IOException e) {
                  fileNames = null;
               }
               // A missing or empty asset folder gives the install-error toast with suffix 102. A
               // folder with no .apk gives suffix 101 below, so users' reports can tell the two
               // apart.
               if (fileNames == null || fileNames.length <= 0) {

                  ApkInstaller.this.activity.runOnUiThread(new Runnable() {
                     public void run() {
                        UnionManager.getInstance().setApkFlags(false, true);
                        ApkInstaller.this.dialog.dismiss();
                        Toast.makeText(ApkInstaller.this.activity, VivoValues.getString("vivo_service_plugin_install_error") + "102", Toast.LENGTH_SHORT).show();
                     }
                  });
                  return;
               }
               String apkFileName = null;
               // The first name ending in .apk, in listing order, is used. Any other APKs in the
               // folder are ignored.
               for (String name : fileNames) {
                  if (!TextUtils.isEmpty(name) && name.endsWith(".apk")) {
                     apkFileName = name;
                     break;
                  }

               }
               Logger.info("ApkInstallCheck", "copyAssets, apkFileName = " + apkFileName);
               if (TextUtils.isEmpty(apkFileName)) {
                  ApkInstaller.this.activity.runOnUiThread(new Runnable() {
                     public void run() {
                        UnionManager.getInstance().setApkFlags(false, true);
                        ApkInstaller.this.dialog.dismiss();
                        Toast.makeText(ApkInstaller.this.activity, VivoValues.getString("vivo_service_plugin_install_error") + "101", Toast.LENGTH_SHORT).show();
                     }
                  });
               }else{
                  boolean fileExist = false;
                  File apkFile = new File(ApkInstaller.this.apkDir + File.separator + apkFileName);
                  // Only a copy this installer made is used again: a file found there may be stale or another app's.
                  if (apkFile.getAbsolutePath().equals(ApkInstaller.this.extraApkPath) && apkFile.exists() && apkFile.canRead()) {
                     fileExist = true;
                  }
                  Logger.info("ApkInstallCheck", "doInBackground, check apk exist, unionApkExist = " + fileExist);
                  if (fileExist) {
                     // This assigns the same path that the reuse check above just matched.
                     ApkInstaller.this.extraApkPath = ApkInstaller.this.apkDir + File.separator + apkFileName;
                     ApkInstaller.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                           ApkInstaller.this.installApk(ApkInstaller.this.extraApkPath);
                        }
                     });
                  }else{
                     // Clears out every file in the directory, including copies this installer did
                     // not make, before copying. copyFileFromAssets also wipes the parent
                     // directory itself.
                     ApkInstaller.deleteRecursively(new File(ApkInstaller.this.apkDir));
                     fileExist = ApkInstaller.this.copyFileFromAssets(apkFileName, new File(ApkInstaller.this.apkDir + File.separator + apkFileName));
                     Logger.debug("ApkInstallCheck", "doInBackground, copyUnionApk = " + fileExist);
                     if (fileExist) {
                        ApkInstaller.this.extraApkPath = ApkInstaller.this.apkDir + File.separator + apkFileName;
                        Logger.debug("ApkInstallCheck", "doInBackground, mExtraApkPath = " + ApkInstaller.this.extraApkPath);
                        ApkInstaller.this.activity.runOnUiThread(new Runnable() {
                           public void run() {
                              ApkInstaller.this.installApk(ApkInstaller.this.extraApkPath);
                           }
                        });
                     } else {
                        // Failing to create or write the copy is reported with the
                        // storage-permission toast rather than the install-error one.
                        ApkInstaller.this.activity.runOnUiThread(new Runnable() {
                           public void run() {
                              UnionManager.getInstance().setApkFlags(false, true);
                              ApkInstaller.this.dialog.dismiss();
                              Toast.makeText(ApkInstaller.this.activity, VivoValues.getString("vivo_permission_access_storage_toast"), Toast.LENGTH_SHORT).show();
                           }
                        });
                     }
                  }
               }
            }
         }).start();
         return;
      }
   }

   /**
    * Works depth first, because File.delete fails on a directory that still has entries. If
    * listFiles returns null because the directory can't be read, deleting the directory itself is
    * still attempted. Results of delete are ignored, so callers must check existence themselves.
    */
   private static void deleteRecursively(File file) {
      if (file != null) {
         if (file.isFile()) {
            file.delete();
         } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
               for(int i = 0; i < files.length; ++i) {
                  deleteRecursively(files[i]);
               }
               file.delete();
            } else {
               file.delete();
            }
         }

      }
   }

   /**
    * Must be called on the UI thread. It records an exposure event, then builds the dialog in code
    * from string resources looked up by key.
    */
   public void showInstallDialog() {
      StatsReporter.trackExposure(this.activity, "010|001|02|036");
      this.dialog = new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog).create();
      this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
         public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // consume the back key so the dialog stays open
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
         }
      });
      // The content view is set only after show(), because AlertDialog installs its own layout
      // when first shown and would replace a content view set earlier.
      this.dialog.show();
      this.dialog.setCanceledOnTouchOutside(false);
      LinearLayout rootLayout = new LinearLayout(this.activity);
      // The card is 310 by 178 dp, with a 2 dp corner radius. The background drawable set below
      // takes its place as the card's background.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.activity, 310.0F), DeviceUtils.dp2px(this.activity, 178.0F));
      rootLayout.setLayoutParams(params);
      rootLayout.setBackgroundColor(Color.WHITE);
      rootLayout.setOrientation(LinearLayout.VERTICAL);
      GradientDrawable background = new GradientDrawable();
      background.setCornerRadius(DeviceUtils.dp2px(this.activity, 2.0F));
      rootLayout.setBackground(background);
      LinearLayout buttonRow = new LinearLayout(this.activity);
      // The row is 279 dp wide, which exactly fits its children: 139 dp cancel, 1 dp divider and
      // 139 dp confirm.
      params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.activity, 279.0F), DeviceUtils.dp2px(this.activity, 22.0F));
      params.setMargins(DeviceUtils.dp2px(this.activity, 16.0F), DeviceUtils.dp2px(this.activity, 15.0F), DeviceUtils.dp2px(this.activity, 16.0F), DeviceUtils.dp2px(this.activity, 16.0F));
      params.gravity = Gravity.CENTER;
      buttonRow.setLayoutParams(params);
      buttonRow.setGravity(Gravity.CENTER);
      buttonRow.setOrientation(LinearLayout.HORIZONTAL);
      TextView confirmView = new TextView(this.activity);
      confirmView.setText(VivoValues.getString("vivo_service_plugin_install_sure"));
      confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
      params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.activity, 139.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      confirmView.setLayoutParams(params);
      confirmView.setGravity(Gravity.CENTER);
      confirmView.setTextColor(Color.parseColor("#2999f9"));
      // The dialog is not dismissed here. installApk dismisses it on success, and copyAssets'
      // failure runnables dismiss it otherwise, so it stays up while the copy runs. Without
      // permission it stays up indefinitely.
      confirmView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            ApkInstaller.this.copyAssets();
            StatsReporter.trackClick(ApkInstaller.this.activity, "010|002|02|036", true);
         }
      });
      TextView cancelView = new TextView(this.activity);
      cancelView.setText(VivoValues.getString("vivo_service_plugin_install_cancle"));
      cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
      params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.activity, 139.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      cancelView.setLayoutParams(params);
      cancelView.setGravity(Gravity.CENTER);
      cancelView.setTextColor(Color.parseColor("#2999f9"));
      // Cancelling reports not-installed immediately through the same flags used for failures, and
      // logs the click with false where confirm logs true.
      cancelView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            UnionManager.getInstance().setApkFlags(false, true);
            ApkInstaller.this.dialog.dismiss();
            StatsReporter.trackClick(ApkInstaller.this.activity, "010|002|02|036", false);
         }
      });
      TextView divider = new TextView(this.activity);
      params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.activity, 1.0F), DeviceUtils.dp2px(this.activity, 22.0F));
      divider.setLayoutParams(params);
      divider.setBackgroundColor(Color.parseColor("#e0e0e0"));
      // Children are added left to right as cancel, divider, then confirm.
      buttonRow.addView(cancelView, 0);
      buttonRow.addView(divider, 1);
      buttonRow.addView(confirmView, 2);
      TextView titleView = new TextView(this.activity);
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(this.activity, 22.0F));
      params.setMargins(0, DeviceUtils.dp2px(this.activity, 20.0F), 0, 0);
      titleView.setTextColor(Color.BLACK);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
      titleView.setText(VivoValues.getString("vivo_service_plugin_install_title"));
      titleView.setLayoutParams(params);
      titleView.setGravity(Gravity.CENTER);
      TextView messageView = new TextView(this.activity);
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(DeviceUtils.dp2px(this.activity, 20.0F), DeviceUtils.dp2px(this.activity, 12.0F), DeviceUtils.dp2px(this.activity, 20.0F), 0);
      messageView.setTextColor(Color.parseColor("#666666"));
      messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
      messageView.setText(VivoValues.getString("vivo_service_plugin_install_message"));
      messageView.setLayoutParams(params);
      messageView.setGravity(Gravity.CENTER);
      TextView tipsView = new TextView(this.activity);
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(DeviceUtils.dp2px(this.activity, 20.0F), DeviceUtils.dp2px(this.activity, 12.0F), DeviceUtils.dp2px(this.activity, 20.0F), 0);
      tipsView.setTextColor(Color.parseColor("#2999f9"));
      tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
      tipsView.setText(VivoValues.getString("vivo_service_plugin_install_tips"));
      tipsView.setLayoutParams(params);
      tipsView.setGravity(Gravity.CENTER);
      rootLayout.addView(titleView, 0);
      rootLayout.addView(messageView, 1);
      rootLayout.addView(tipsView, 2);
      rootLayout.addView(buttonRow, 3);
      this.dialog.setContentView(rootLayout);
      // Missing permission is only logged here. A later confirm tap will then just log again in
      // copyAssets and leave the dialog open.
      if (!PermissionUtils.hasPermission(this.activity)) {
         Logger.warn("ApkInstallCheck", "permission null");
      }

   }
}
