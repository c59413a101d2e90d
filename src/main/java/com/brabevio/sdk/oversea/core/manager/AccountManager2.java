/*
 * Keeps the device's saved accounts as a Gson-encoded list in the SDK preferences, and keeps the
 * current session's login in memory. getAccountList decodes the stored list on every call, so
 * getUser and getCurrentUser always read the stored state, and saveLogin rewrites that state. The
 * in-memory login is set only by saveLogin and lasts until the process ends. Before the first
 * accepted login, getLoginDate and getCurrentUser return null.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The accounts that logged in on this device, with their passwords, kept in the SDK's preferences
 * across starts (the last one under late_account), and the login of this session.
 */
public class AccountManager2 {
    /**
     * Preference key holding the JSON array of saved accounts.
     */
    private static final String KEY_ACCOUNTS = "accounts";
    private static AccountManager2 instance;
    private LoginDate loginDate;

    private AccountManager2() {
    }

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    /**
     * Returns a fresh list on each call, or an empty one when nothing is stored, so callers may
     * change it without touching the stored copy until it is written back.
     */
    public ArrayList<User> getAccountList() {
        String json = SdkContext.getInstance().preferences.getString(KEY_ACCOUNTS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    /**
     * Linear search by exact account match; returns null when the account is not saved.
     */
    public User getUser(String account) {
        for (User user : getAccountList()) {
            if (user.getAccount().equals(account)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The account of this session's login, as it is saved on the device.
     */
    public User getCurrentUser() {
        return loginDate == null ? null : getUser(loginDate.getAccount());
    }

    public LoginDate getLoginDate() {
        return loginDate;
    }

    /**
     * Keeps a login the server accepted: the session's login data, and the account with the
     * password it logged in with (the one the server gave when pwd is null) at the end of the list.
     */
    public void saveLogin(LoginDate data, String pwd) {
        if (pwd != null) {
            data.setPwd(pwd);
        }
        loginDate = data;
        // Removing any entry with the same account first keeps one entry per account and moves a
        // repeat login to the end: [a, b] with a logging in again becomes [b, a].
        ArrayList<User> users = getAccountList();
        users.removeIf(saved -> saved.getAccount().equals(data.getAccount()));
        User user = new User();
        user.setAccount(data.getAccount());
        user.setPwd(data.getPwd());
        users.add(user);
        // The whole list is re-encoded and written back, replacing the previous value.
        SdkContext.getInstance().preferences.putString(KEY_ACCOUNTS, new Gson().toJson(users));
        SdkContext.getInstance().preferences.putString("late_account", data.getAccount());
    }
}
