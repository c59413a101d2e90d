/*
 * A saved account and password pair; each field is set on its own, and neither setter checks for
 * null or empty values.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * An account that logged in on this device, with its password.
 */
public class User {
    private String account;
    private String pwd;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
