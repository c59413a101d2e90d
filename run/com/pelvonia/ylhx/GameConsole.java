package com.pelvonia.ylhx;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import gameserver.GameServer;
import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start under Robolectric. It runs the SDK server and game server stand-ins on
 * 127.0.0.1, points the settings at them, launches the app as its manifest declares it
 * (BaseApplication, then MainActivity) and plays Unity's part: each line of standard input is one
 * of the game's calls (Login, LoginOut, CreateRole {..}, UpdatePlayerInfo {..}, UpdateLevel 12,
 * Pay <money> <count> <desc> <name> <productId> <payload>, OpenShare, Exit, back), or acts on the
 * dialog or drop-down on top (type <view id name> <text>, click <view id name or text>, show).
 * What reaches Unity, the toasts and the started activities are printed. The session ends with
 * its input, or when the activity has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /** Where the console prints; tests read it. */
    PrintStream out = System.out;
    /**
     * Set by start; run, handle and the window helpers all need it, so start must come first.
     */
    private MainActivity activity;
    /**
     * Counts of Unity log entries, "MainActivity: " entries and toasts already printed. report
     * advances them, and they only grow because the log and the shown-toast list keep every entry
     * of the run.
     */
    private int unityShown;
    private int resultsShown;
    private int toastsShown;

    @Test
    public void run() throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The finishing check comes before readLine, so once the activity finishes no further line
        // is read, even when more input is waiting.
        for (String line; !activity.isFinishing() && (line = in.readLine()) != null; ) {
            // Blank lines are skipped, with no echo and no settle.
            if (!line.trim().isEmpty()) {
                out.println("> " + line);
                handle(line);
            }
        }
    }

    /**
     * Starts the stand-ins (unless sdk.baseUrl or game.loginUrl already point elsewhere) and the app
     * with the permissions it is installed with; the storage permission it asks for is granted.
     */
    public MainActivity start() throws IOException {
        if (System.getProperty("sdk.baseUrl") == null) {
            System.setProperty("sdk.baseUrl", SdkServer.start(0).baseUrl());
        }
        if (System.getProperty("game.loginUrl") == null) {
            System.setProperty("game.loginUrl", new GameServer(0).loginUrl());
        }
        // These are granted before the activity is built, so the activity finds them already held
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the most recent permission request is answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            for (String permission : asked.requestedPermissions) {
                out.println("permission asked: " + permission);
            }
            // Removing the dialog's intent from the started list keeps report from printing it as
            // a started activity.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            shadowOf(activity).getNextStartedActivity(); // the permission dialog, answered here
            // The results array is all zeros, and 0 is PERMISSION_GRANTED, so every permission
            // reads as granted, matching the grant just made.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        settle();
        return activity;
    }

    public void handle(String line) {
        // Only the first word is split off; the rest, spaces included, is the argument. For
        // example, "Pay 6 1 gem" passes "6 1 gem" to Pay whole, and a command with no argument
        // gets an empty string.
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "Login": activity.Login(); break;
                case "LoginOut": activity.LoginOut(); break;
                case "CreateRole": activity.CreateRole(arg); break;
                case "UpdatePlayerInfo": activity.UpdatePlayerInfo(arg); break;
                // A non-number throws NumberFormatException, which the catch below prints as a
                // failure.
                case "UpdateLevel": activity.UpdateLevel(Integer.parseInt(arg)); break;
                case "Pay": activity.Pay(arg); break;
                case "OpenShare": activity.OpenShare(); break;
                case "Exit": activity.Exit(); break;
                case "back": back(); break;
                case "type": type(arg); break;
                case "click": click(arg); break;
                case "show": show(); break;
                default: out.println("unknown call: " + words[0]);
            }
        } catch (RuntimeException e) {
            out.println("failed: " + e);
        }
        // settle runs even after an unknown or failed call, so replies already under way still
        // print.
        settle();
    }

    /**
     * Runs the main thread's work and waits for replies from the servers until all is quiet.
     */
    public void settle() {
        // The 400 ms window restarts whenever report prints something, so settle returns only
        // after 400 quiet ms. For example, with output at 100 and 300 ms it returns no earlier
        // than about 700 ms. Each round idles the main looper, then sleeps 20 ms so server threads
        // can post their replies.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (activity.isFinishing()) {
            out.println("the activity finished");
        }
    }

    private boolean report() {
        boolean any = false;
        // Only entries starting with "result -->" are printed, with that prefix cut off. The
        // counter still moves past the other entries so they are not checked again.
        List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("MainActivity: ");
        for (; resultsShown < results.size(); resultsShown++) {
            if (results.get(resultsShown).msg.startsWith("result -->")) {
                out.println("SDK -> " + results.get(resultsShown).msg.substring("result -->".length()));
                any = true;
            }
        }
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // any is set in the update clause, so it becomes true only once at least one entry has
        // been printed.
        for (; unityShown < unity.size(); unityShown++, any = true) {
            out.println("Unity <- " + unity.get(unityShown).msg);
        }
        // Robolectric gives the text of the latest toast only; toasts come far apart in a game.
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        // New toasts are detected by count. If two arrive between rounds, one line is printed,
        // carrying the later text.
        if (toastsShown < toasts.size()) {
            toastsShown = toasts.size();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        // Drains the queue of started activities; each intent is named by its component's class,
        // or by its action when it has no component.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; any = true) {
            out.println("activity started: " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction()));
        }
        return any;
    }

    /**
     * The topmost window that shows: a dialog, a drop-down, or else the activity's own.
     */
    private View topWindow() {
        // Roots are scanned from the last one registered, taken as the topmost, back to the first,
        // and the first visible root wins. If none is visible, the activity's decor view is used.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root.getVisibility() == View.VISIBLE) {
                return root;
            }
        }
        return activity.getWindow().getDecorView();
    }

    private View top() {
        View top = topWindow();
        // null means no dialog or drop-down covers the activity; type, click and show then report
        // that nothing is on top.
        return top == activity.getWindow().getDecorView() ? null : top;
    }

    /**
     * As on a device, the back key goes to the window on top: the activity only when no dialog shows.
     */
    private void back() {
        View top = topWindow();
        // Both halves of the press are sent, because dialogs and activities act on back at the
        // key-up after seeing the key-down.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private View find(View root, String name) {
        // The name is looked up first as an id in the app's package, then among the platform's ids
        // such as button1. If neither gives a view under root, it is matched against the text that
        // views show; "click OK" finds the view whose text is exactly OK.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : findText(root, name);
    }

    private static View findText(View view, String text) {
        // Searches depth-first, children in order, and returns the first TextView whose whole text
        // equals the string; partial text never matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(String arg) {
        // The first word names the field and the rest is its new text; with no text, the field is
        // emptied.
        String[] parts = arg.split(" ", 2);
        View top = top();
        View view = top == null ? null : find(top, parts[0]);
        if (view instanceof EditText) {
            ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
        } else {
            out.println("no text field " + parts[0] + " on top");
        }
    }

    private void click(String name) {
        View top = top();
        View view = top == null ? null : find(top, name);
        // Walks up from the found view to the first clickable ancestor. It stops at the window
        // root, or at a child of an AdapterView, because a list item takes its click through the
        // list.
        while (view != null && view != top && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent(); // as a tap would, the nearest view around it that takes the click
        }
        if (view == null) {
            out.println("nothing named " + name + " on top");
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A list item is clicked through its list, with its position and id, so the list's
            // item listener fires as it would for a tap.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Lists the texts of the dialog on top, with the id names of the views that have one.
     */
    private void show() {
        if (top() == null) {
            out.println("no dialog on top");
        } else {
            list(top());
        }
    }

    private void list(View view) {
        // A hidden view and everything under it are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // The entry name of a platform id, such as button1, is found through the same
            // Resources; a view without an id shows empty brackets.
            String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            out.println("  [" + name + "] " + ((TextView) view).getText() + (view instanceof EditText ? " (field)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
