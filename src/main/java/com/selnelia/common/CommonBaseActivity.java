/*
 * Base Unity activity for the game's native entry points. Each method logs its call through Print,
 * and the role calls keep the role fields current for subclasses that reach the SDK. CreateRole
 * and UpdatePlayerInfo parse the whole role JSON, while UpdateLevel rewrites only roleLevel.
 */
package com.selnelia.common;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's calls from Unity land here. The base methods log the call and keep the role the game
 * sends; the game activity overrides them to reach the SDK.
 */
public class CommonBaseActivity extends UnityPlayerActivity {
    private static final String TAG = "CommonBaseActivity";

    protected String roleName;
    protected String roleId;
    protected String zoneId;
    protected String roleLevel;
    protected String zoneName;
    protected String httpUrl;

    /**
     * Static so that helpers outside the activity, such as J8Util, can log under the same tag.
     */
    public static void Print(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Keeps the role from the game's JSON {roleId, roleName, roleLevel, zoneId, zoneName}.
     */
    private void readRole(String param) {
        try {
            // Fields are assigned one by one. If a later key is missing, getString throws, and the
            // earlier fields already hold the new values while the rest keep their old ones.
            JSONObject role = new JSONObject(param);
            roleId = role.getString("roleId");
            roleName = role.getString("roleName");
            roleLevel = role.getString("roleLevel");
            zoneId = role.getString("zoneId");
            zoneName = role.getString("zoneName");
        } catch (JSONException e) {
            Print("role parameter is not the role's JSON: " + param);
        }
    }

    public void Login() {
        Print("Login");
    }

    public void LoginOut() {
        Print("LoginOut");
    }

    public void CreateRole(String param) {
        Print("CreateRole " + param);
        readRole(param);
    }

    public void UpdatePlayerInfo(String param) {
        Print("UpdatePlayerInfo " + param);
        readRole(param);
    }

    public void UpdateLevel(int level) {
        Print("UpdateLevel " + level);
        // Stored as decimal text, so level 12 becomes "12", matching the string form that readRole
        // keeps.
        roleLevel = String.valueOf(level);
    }

    public void Exit() {
        Print("Exit");
    }

    public void OpenShare() {
        Print("OpenShare");
    }

    public void Pay(String payInfoStr) {
        Print("Pay " + payInfoStr);
    }
}
