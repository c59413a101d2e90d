/*
 * Login actions a login screen starts; each one answers later through ILoginView, with its type on
 * success or with a failure message.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

import android.app.Activity;
import android.content.Context;

/**
 * The login screen's requests: by account and password, by a one-key account, or through a
 * third party's login module.
 */
public interface ILoginPresenter {
    void login(String account, String pwd);

    void oneKeyLogin(Context context);

    void thirdPartyLogin(Activity activity, String platform);
}
