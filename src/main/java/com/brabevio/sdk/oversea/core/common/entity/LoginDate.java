/*
 * Login data that is read-only once parsed, except the password, which setPwd can replace
 * afterwards. VerifyDialog also parses the email-state reply into this class and reads only its
 * email.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * The current login, as the login reply's data gives it: uid and token for the game, and the account's name, bind and status flags.
 */
public class LoginDate {
    private String uid;
    private String token;
    private String name;
    private String account;
    private String pwd;
    private String email;
    /**
     * The bind and account states are strings, not numbers.
     */
    private String bind_status;
    private String account_status;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getEmail() {
        return email;
    }

    public String getBind_status() {
        return bind_status;
    }

    public String getAccount_status() {
        return account_status;
    }
}
